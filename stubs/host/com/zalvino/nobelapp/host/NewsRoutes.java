package com.zalvino.nobelapp.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the backend's newsreader (ws 8.0 "newsreader"): every call is a POST to
 * .../newsreader whose sub-path is in its `method` header. The server keeps the news languages, categories, their
 * feeds and the feeds' articles in its own tables; per account it keeps the languages chosen, the feeds followed,
 * the categories set to "following only" and whether the account subscribed. It never answers 304.
 */
class NewsRoutes {
    /** The app's "all news" category (Category.isAllNewsCategory): the first tab, the followed feeds' news. */
    private static final String ALL_NEWS = "3d22b95e-96f4-11e7-abc4-cec278b6b50a";
    private static final long HOUR = 60L * 60 * 1000;

    // language, its name, its country
    private static final String[][] LANGUAGES = {
            {"en", "English", "US"},
            {"de", "Deutsch", "DE"},
            {"fr", "Français", "FR"},
            {"es", "Español", "ES"},
    };
    // category id, name, description
    private static final String[][] CATEGORIES = {
            {ALL_NEWS, "My News", "The sources you follow"},
            {"world", "World", "News from around the world"},
            {"sport", "Sport", "Results and reports"},
            {"tech", "Technology", "Gadgets, science and the web"},
    };
    // feed id, category id, name, description, language
    private static final String[][] FEEDS = {
            {"world-wire", "world", "World Wire", "Breaking news as it happens", "en"},
            {"global-post", "world", "Global Post", "Analysis of world affairs", "en"},
            {"weltblick", "world", "Weltblick", "Nachrichten aus aller Welt", "de"},
            {"le-monde-express", "world", "Le Monde Express", "L'actualité internationale", "fr"},
            {"sports-desk", "sport", "Sports Desk", "Scores and match reports", "en"},
            {"sportschau-kompakt", "sport", "Sportschau Kompakt", "Sport in Kürze", "de"},
            {"tech-daily", "tech", "Tech Daily", "The day in technology", "en"},
            {"technik-heute", "tech", "Technik Heute", "Technik und Wissenschaft", "de"},
    };

    private final NobelServer server;
    private final long publishedAt = System.currentTimeMillis();
    private final Map<String, Reader> readers = new HashMap<>();

    /** What one account chose. */
    private static final class Reader {
        final Set<String> languages = new LinkedHashSet<>();
        final Set<String> feeds = new LinkedHashSet<>();
        final Set<String> followingOnly = new LinkedHashSet<>();
    }

    NewsRoutes(NobelServer server) {
        this.server = server;
        server.route("newsreader/newsfeed/categories get", this::categories);                  // CategoriesRequest
        server.route("newsreader/newsfeed/languages get", this::languages);                    // CountriesRequest
        server.route("newsreader/newsfeed/languages/select update", this::selectLanguages);    // CountriesRequest
        server.route("newsreader/newsfeed/all get", call -> articles(call, false));            // NewsFeedRequest
        server.route("newsreader/newsfeed/following get", call -> articles(call, true));       // NewsFeedRequest
        server.route("newsreader/newsfeed/categories/following-only update", this::followingOnly); // FollowRequest
        server.route("newsreader/newsfeed/feeds/follow update", this::follow);                 // FollowRequest
        server.route("newsreader create", this::subscribe);                                    // newsreader AccountRequest
    }

    private Reader reader(NobelServer.Call call) throws NobelServer.ApiError {
        return readers.computeIfAbsent(server.session(call).getId(), id -> new Reader());
    }

    /** The languages of the Accept-Language header ("en;q=1.0, de;q=0.9"): the device's languages. */
    private static Set<String> deviceLanguages(NobelServer.Call call) {
        Set<String> languages = new LinkedHashSet<>();
        String header = call.header("Accept-Language");
        if (header != null) {
            for (String part : header.split(",")) {
                String language = part.split(";")[0].trim().toLowerCase();
                if (!language.isEmpty()) languages.add(language.split("[-_]")[0]);
            }
        }
        return languages;
    }

    /** The device's languages are always read (the app shows them ticked, fixed), the others once the account chose them. */
    private static boolean included(Reader reader, Set<String> device, String language) {
        return device.contains(language) || reader.languages.contains(language);
    }

    /** get /newsfeed/categories: each category with its feeds in the account's languages; header ETag. */
    private NobelServer.Reply categories(NobelServer.Call call) throws NobelServer.ApiError {
        Reader reader = reader(call);
        Set<String> device = deviceLanguages(call);
        JsonArray categories = new JsonArray();
        for (String[] category : CATEGORIES) {
            JsonObject json = new JsonObject();
            json.addProperty("categoryId", category[0]);
            json.addProperty("categoryName", category[1]);
            json.addProperty("categoryDescription", category[2]);
            json.addProperty("followingOnly", reader.followingOnly.contains(category[0]));
            JsonArray feeds = new JsonArray();
            for (String[] feed : FEEDS) {
                if (!feed[1].equals(category[0]) || !included(reader, device, feed[4])) continue;
                JsonObject item = new JsonObject();
                item.addProperty("newsfeedId", feed[0]);
                item.addProperty("categoryId", feed[1]);
                item.addProperty("newsfeedName", feed[2]);
                item.addProperty("newsfeedDescription", feed[3]);
                item.addProperty("defaultImageUrl", "https://news.example/logos/" + feed[0] + ".png");
                item.addProperty("language", feed[4]);
                item.addProperty("languageFull", find(LANGUAGES, feed[4])[1]);
                item.addProperty("latestItemTitle", title(feed, 1));
                item.addProperty("latestItemPubDate", String.valueOf(publishedAt - HOUR));
                item.addProperty("following", reader.feeds.contains(feed[0]));
                feeds.add(item);
            }
            json.add("newsfeeds", feeds);
            categories.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("categories", categories);
        return withEtag(json);
    }

    /** get /newsfeed/languages: {items: [{item: {language, languageFull, country, isDeviceLanguage}, include}]}. */
    private NobelServer.Reply languages(NobelServer.Call call) throws NobelServer.ApiError {
        Reader reader = reader(call);
        Set<String> device = deviceLanguages(call);
        JsonArray items = new JsonArray();
        for (String[] language : LANGUAGES) {
            JsonObject item = new JsonObject();
            item.addProperty("language", language[0]);
            item.addProperty("languageFull", language[1]);
            item.addProperty("country", language[2]);
            item.addProperty("isDeviceLanguage", device.contains(language[0]));
            JsonObject entry = new JsonObject();
            entry.add("item", item);
            entry.addProperty("include", included(reader, device, language[0]));
            items.add(entry);
        }
        JsonObject json = new JsonObject();
        json.add("items", items);
        return withEtag(json);
    }

    /** update /newsfeed/languages/select {items: [{item: language, include}]}: the languages as they are now. */
    private NobelServer.Reply selectLanguages(NobelServer.Call call) throws NobelServer.ApiError {
        choose(call, LANGUAGES, reader(call).languages);
        return languages(call);
    }

    /** get /newsfeed/all or /newsfeed/following: the articles of every feed in the account's languages, or of those it follows. */
    private NobelServer.Reply articles(NobelServer.Call call, boolean following) throws NobelServer.ApiError {
        Reader reader = reader(call);
        Set<String> device = deviceLanguages(call);
        JsonArray items = new JsonArray();
        for (String[] feed : FEEDS) {
            if (!included(reader, device, feed[4]) || following && !reader.feeds.contains(feed[0])) continue;
            for (int n = 1; n <= 2; n++) {
                JsonObject item = new JsonObject();
                item.addProperty("id", feed[0] + "-" + n);
                item.addProperty("title", title(feed, n));
                item.addProperty("description", feed[3] + ", part " + n);
                item.addProperty("imageUrl", "https://news.example/" + feed[0] + "/" + n + ".jpg");
                item.addProperty("link", "https://news.example/" + feed[0] + "/" + n);
                item.addProperty("pubDate", publishedAt - n * HOUR);
                item.addProperty("newsfeedName", feed[2]);
                item.addProperty("newsfeedId", feed[0]);
                item.addProperty("newsfeedCategoryId", feed[1]);
                items.add(item);
            }
        }
        JsonObject json = new JsonObject();
        json.add("newsfeedResponseItems", items);
        return new NobelServer.Reply(200, json);
    }

    /** update /newsfeed/categories/following-only {items: [{item: categoryId, include}]}. */
    private NobelServer.Reply followingOnly(NobelServer.Call call) throws NobelServer.ApiError {
        choose(call, CATEGORIES, reader(call).followingOnly);
        return new NobelServer.Reply(200, new JsonObject());
    }

    /** update /newsfeed/feeds/follow {items: [{item: newsfeedId, include}]}. */
    private NobelServer.Reply follow(NobelServer.Call call) throws NobelServer.ApiError {
        choose(call, FEEDS, reader(call).feeds);
        return new NobelServer.Reply(200, new JsonObject());
    }

    /** create (no method): subscribes the account to the newsreader; the account JSON with newsreader_subscribed. */
    private NobelServer.Reply subscribe(NobelServer.Call call) throws NobelServer.ApiError {
        ServerAccount account = server.session(call);
        account.subscribeToNews(System.currentTimeMillis());
        return server.account(call);
    }

    /** Applies the body's {items: [{item, include}]} to the chosen ones; each item must be a row of the table. */
    private static void choose(NobelServer.Call call, String[][] table, Set<String> chosen) throws NobelServer.ApiError {
        JsonElement items = call.body.get("items");
        if (items == null || !items.isJsonArray()) throw NobelServer.ApiError.field("items", "The items are missing");
        for (JsonElement element : items.getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            String id = item.get("item").getAsString();
            if (find(table, id) == null) throw NobelServer.ApiError.field("items", "No news item " + id);
            if (item.has("include") && item.get("include").getAsBoolean()) chosen.add(id); else chosen.remove(id);
        }
    }

    private static NobelServer.Reply withEtag(JsonObject json) {
        return new NobelServer.Reply(200, json).header("ETag", "\"" + Integer.toHexString(json.toString().hashCode()) + "\"");
    }

    private static String[] find(String[][] table, String id) {
        for (String[] row : table) {
            if (row[0].equals(id)) return row;
        }
        return null;
    }

    private static String title(String[] feed, int n) {
        return feed[2] + ": story " + n;
    }
}
