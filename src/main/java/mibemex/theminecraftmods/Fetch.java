/*
 * Scrapes a mod site's HTML with Jsoup in three blocking calls, each downloading its page with a
 * 15 second timeout and passing IOException to the caller. getModItems turns a listing page into
 * ModItems, getNextItemsUrl reads that listing's next-page link, and getModPage turns one mod page
 * into a ModPage. MainFragment's background tasks call the first two, one after the other, on the
 * same URL, so each listing page is downloaded twice.
 */
package mibemex.theminecraftmods;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Fetch {

    public static List<ModItem> getModItems(String urlStr) throws IOException {
        Document doc = Jsoup.connect(urlStr)
                .header("Content-type", "text/html")
                .timeout(15 * 1000)
                .get();

        List<ModItem> items = new ArrayList<>();

        // The ~= operator is a regex match, so every article whose id contains post becomes one
        // item.
        Elements elems = doc.select("article[id~=post]");

        for (Element elem : elems) {
            String modName = elem.select("h3[class=entry-title]").text();

            //preview img url
            String previewUrl;

            String srcSet = elem.getElementsByClass("entry-content").get(0).child(0).select("img").attr("srcset");
            // srcset lists URL and width pairs: with "a.jpg 300w, b.jpg 600w" the second entry is
            // picked and cut at its space, giving b.jpg. A single entry gives its own URL, and
            // with no srcset the img src is used.
            if (srcSet != null && !srcSet.isEmpty()) {
                String[] ss = srcSet.split(", ");
                if (ss.length > 1) {
                    previewUrl = ss[1].substring(0, ss[1].indexOf(' '));
                } else {
                    previewUrl = ss[0].substring(0, ss[0].indexOf(' '));
                }
            } else {
                previewUrl = elem.getElementsByClass("entry-content").get(0).child(0).select("img").attr("src");
            }

            String publishDate = elem.getElementsByClass("entry-date published updated").text();
            String updateDate = elem.select("time[class=updated]").text();

            String detailedUrl = elem.getElementsByClass("more-link").attr("href");

            ModItem item = new ModItem(modName, previewUrl, publishDate, updateDate, detailedUrl);
            items.add(item);
        }

        return items;
    }

    public static ModPage getModPage(String urlStr) throws IOException {
        Document doc = Jsoup.connect(urlStr)
                .header("Content-type", "text/html")
                .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.81 Safari/537.36")
                .timeout(15 * 1000)
                .get();

        String title = doc.select("h1[class=entry-title]").text();
        String publishDate = doc.select("time[class=entry-date published updated]").text();
        String imageUrl = doc.select("img[class~=aligncenter]").attr("src");
        String ratingStr = doc.getElementsByClass("rateit").first().attr("data-rateit-value");
        float rating = Float.parseFloat(ratingStr);

        Elements elems = doc.getElementsByClass("entry-content").first().children();

        String text = "";

        // The first two children of the content and the last one are skipped, as are children with
        // link content or images; with six children only indices 2 to 4 are checked, and kept ones
        // add their HTML. Two or fewer children give the whole content's plain text instead.
        if (elems.size() > 2) {
            for (int i = 2; i < elems.size() - 1; i++) {
                if (elems.get(i).select("a[href]").html().equals("") && elems.get(i).children().select("img").size() == 0) {
                    text += elems.get(i).html();
                }
            }
            text = text.trim();
        } else {
            text = doc.getElementsByClass("entry-content").text();
        }
        // Puts a break tag after each closing list item tag, which separates the items when the
        // text is rendered as HTML.
        text = text.replace("</li>", "</li><br/>");

        // The install link is the href of the element that wraps the first image with class
        // alignnone.
        String installUrl = doc.select("img[class~=alignnone]").first().parent().attr("href");

        return new ModPage(title, publishDate, imageUrl, rating, text, installUrl);
    }

    public static String getNextItemsUrl(String urlStr) throws IOException {
        Document doc = Jsoup.connect(urlStr)
                .header("Content-type", "text/html")
                .timeout(15 * 1000)
                .get();

        // Jsoup gives an empty string when no such link exists, which MainFragment reads as the
        // last page.
        return doc.select("a[class=\"next page-numbers\"]").attr("href");
    }
}
