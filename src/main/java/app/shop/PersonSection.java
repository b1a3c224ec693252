/*
 * Builds a section of people from a JSON array, turning each element into a PersonItem, and keeps
 * the section's request parameter string.
 */
package app.shop;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonSection extends BandItem {
    private ArrayList persons = new ArrayList();
    private String requestParams;

    public PersonSection(JSONArray personList,
                         String requestParams) throws JSONException {
        this.requestParams = requestParams;

        // Every element must carry "id", "name" and "logo_link"; one missing key throws
        // JSONException and the whole section fails.
        for (int i = 0; i < personList.length(); i++) {
            JSONObject newPerson = personList.getJSONObject(i);

            persons.add(PersonItem.create(
                    newPerson.getInt("id"),
                    newPerson.getString("name"),
                    newPerson.getString("logo_link")));
        }
    }

    public ArrayList getPersons() {
        return persons;
    }

    public String getRequestParams() {
        return requestParams;
    }
}
