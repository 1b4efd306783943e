// Stand-in for the app's backend (no real one can be had): the recipe web pages the app's WebViews open
// (webservices/services/recepies/search.php, sharing/index.php) and the recipe previews (sharing/get-picture.php).
package backend;

import backend.BackendServer.Req;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/** Pages are HTML text; the preview is a JSON object without the status envelope (GetRecipeCache, RecipeCache). */
final class Recipes {
    /** recipes.csv: name,featured,cuisine,totalTime,sourceUrl,ingredients (separated by ';'); a recipe's contentId is its row, from 1. */
    private final List<String[]> recipes = BackendServer.csv("recipes.csv");

    /** The page (a String) or preview (a Map) at that path; null for a path it does not serve. */
    Object answer(String path, Req r) {
        if (path.endsWith("/recepies/search.php")) { // qry: words each recipe must hold; searchfeatured=true: featured ones only
            String[] words = String.valueOf(r.p.getOrDefault("qry", "")).trim().toLowerCase(Locale.ROOT).split("\\s+");
            StringBuilder found = new StringBuilder();
            for (int i = 0; i < recipes.size(); i++) {
                String[] x = recipes.get(i);
                boolean hit = !"true".equals(r.str("searchfeatured")) || x[1].equals("true");
                for (String w : words) hit &= (x[0] + ";" + x[5]).toLowerCase(Locale.ROOT).contains(w);
                if (hit) found.append(entry(i));
            }
            return page("Recipes", found.length() > 0 ? found.toString() : "<p>No recipes found.</p>");
        }
        if (path.endsWith("/sharing/index.php")) {
            int i = (int) r.lng("contentId", 0) - 1;
            if (i < 0 || i >= recipes.size()) return null;
            return page(recipes.get(i)[0], entry(i) + "<p>Cuisine: " + recipes.get(i)[2] + ", " + recipes.get(i)[3]
                    + ". <a href=\"" + recipes.get(i)[4] + "\">Source</a></p>");
        }
        if (path.endsWith("/sharing/get-picture.php"))
            for (String[] x : recipes)
                if (x[4].equals(r.str("url")))
                    return Json.of("recipeUrl", x[4], "image", "", "publisherName", URI.create(x[4]).getHost(), "contributor", "",
                            "coisine", x[2], "serves", "", "cookTime", "", "preparationTime", "", "totalTime", x[3]);
        return null;
    }

    /** A recipe's name (linking to its page), its ingredients and its save link, which A2ListManager.parseA2LMessage reads. */
    private String entry(int i) {
        String[] x = recipes.get(i);
        List<Object> items = new ArrayList<>();
        for (String s : x[5].split(";")) items.add(Json.of("itemName", s));
        String list = Json.write(Json.of("listName", x[0], "listURL", x[4], "listType", 16, "itemList", items));
        return "<div><h2><a href=\"/webservices/services/sharing/index.php?contentId=" + (i + 1) + "\">" + x[0] + "</a></h2>\n<p>"
                + x[5].replace(";", ", ") + "</p>\n<a href=\"myshopperandroidwebapi:version=1&list="
                + Base64.getEncoder().encodeToString(list.getBytes(StandardCharsets.UTF_8)) + "\">Save to My Recipes</a></div>\n";
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n" + body + "</body></html>\n";
    }
}
