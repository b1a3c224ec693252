/*
 * Turns each push data payload into a Notice, stores it, then picks one follow-up. A picture
 * worker is scheduled when there is an image URL, and a body worker when the body is empty;
 * otherwise the message id is recorded directly.
 */
package com.taldedor.player.notify;

import com.taldedor.player.receivers.NotificationReceiver;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.workmanager.NotifBodyWorker;
import com.taldedor.player.workmanager.NotifPictureWorker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import app.dao.NotificationDao;

import app.shop.Notice;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(@NotNull RemoteMessage message) {
		super.onMessageReceived(message);

		Notice data = null;
		try {
			data = Notice.parse(new JSONObject(message.getData()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Payloads that fail to parse, or that Notice.parse turns into null, stop here before
		// anything is stored.
		if (data == null) {
			return;
		}

		// Stored before any worker is scheduled, because the workers receive only the message id.
		new NotificationDao().saveMessage(data);

		if (!StringUtils.isEmpty(data.getImageUrl())) {
			NotifPictureWorker.schedule(this, data.getMessageId());
		} else if (StringUtils.isEmpty(data.getBody())) {
			NotifBodyWorker.schedule(this, data.getMessageId());
		} else
			NotificationReceiver.applyLastId(data.getMessageId());
	}
}
