/*
 * Gson adapter that builds a Country from a wrapper object. The language fields come from a nested
 * "item" object, and the include flag comes from the outer object.
 */
package com.zalvino.nobelapp.newsreader.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalvino.nobelapp.newsreader.entity.Country;

import java.lang.reflect.Type;

public class CountryJsonDeserializer implements JsonDeserializer<Country> {
  @Override
  public Country deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    JsonObject countryJson = json.getAsJsonObject();

    JsonObject item = countryJson.getAsJsonObject("item");
    // Every field read here is required. If a member is absent, get returns null and the call
    // fails instead of falling back to a default.
    boolean include = countryJson.get("include").getAsBoolean();

    // Argument order must match the Country constructor: language code, full language name,
    // country, device-language flag, then include.
    return new Country(
        item.get("language").getAsString(),
        item.get("languageFull").getAsString(),
        item.get("country").getAsString(),
        item.get("isDeviceLanguage").getAsBoolean(),
        include
    );
  }
}
