/*
 * Holds one message sent to the user, built from a server JSON object by parse or field by field
 * by the constructor, and implements Serializable. Bit 1 of flags marks a body that can be shown,
 * bit 2 a popup; readFlag and state start at 0 and change through the setters and markRead.
 */
package app.shop;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import app.util.UserSession;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable {
    private int messageId;

    private int accessLevel;
    private String subject;
    private String body;
    private int flags;
    private int state;
    private int readFlag;
    private String createDate;
    private String imageUrl;

    public Notice() {
    }

    public Notice(int messageId, int accessLevel, String subject, String body, int flags, int state, int readFlag, String createDate, String imageUrl) {
        this.messageId = messageId;
        this.accessLevel = accessLevel;
        this.subject = subject;
        this.body = body;
        this.flags = flags;
        this.state = state;
        this.readFlag = readFlag;
        this.createDate = createDate;
        this.imageUrl = imageUrl;
    }

    public static Notice parse(JSONObject jsonObject) throws JSONException {
        Notice notice = new Notice();
        notice.messageId = jsonObject.getInt("id");
        // accessLevel is 0 for public notices. A non-public one holds the current user id as an
        // int, e.g. is_public false with user id "42" gives 42. A non-numeric user id throws
        // NumberFormatException here.
        notice.accessLevel = jsonObject.has("is_public") && !jsonObject.getBoolean("is_public") ?
                Integer.parseInt(UserSession.getUserId()) : 0;
        if (jsonObject.has("subject"))
            notice.subject = jsonObject.getString("subject");
        if (jsonObject.has("body"))
            notice.body = jsonObject.getString("body");
         // Example: is_online and is_popup both true give flags 1 | 2 = 3.
         notice.flags = 0;
        if (jsonObject.has("is_online") && jsonObject.getBoolean("is_online"))
            notice.flags |= 1; // mainbody is apearable
        if (jsonObject.has("is_popup") && jsonObject.getBoolean("is_popup"))
            notice.flags |= 2; // mainbody is popup
        notice.state = 0;
        notice.readFlag = 0;
        // A missing create date falls back to the current time in the app date format. A missing
        // image URL becomes an empty string, which isAvailable treats as no image.
        notice.createDate = jsonObject.has("create_date") ? jsonObject.getString("create_date") : PlayerApp.dateFormat.format(new Date());
        notice.imageUrl = jsonObject.has("image_url") ? jsonObject.getString("image_url") : "";
        return notice;
    }

    /**
     * Changes only an unread 0 into 1; any other value stays as it is.
     */
    public void markRead() {
        if (readFlag == 0) {
            readFlag = 1;
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBody() {
        return body;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getFlags() {
        return flags;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public int getState() {
        return state;
    }

    public String getSubject() {
        return subject;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    /**
     * Example: flags 2 with an empty image URL gives false; flags 1, or any image URL, gives true.
     */
    public boolean isAvailable() {
        return ((flags & 1) > 0) || !StringUtils.isEmpty(imageUrl);
    }

    public boolean isPopup() {
        return ((flags & 2) > 0);
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    /**
     * Writes the same state field as setState.
     */
    public void setState2(int state2) {
        this.state = state2;
    }
}
