/*
 * Calls Fetch's static parsers directly over HTTP, with no activity, looper or Robolectric runner;
 * the only setup it needs is the proxy set by WithSite's class hook.
 */
package mibemex.theminecraftmods;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

/** The markup rules that the list and detail screens rest on, read from the mods site stand-in. */
public class FetchTest extends WithSite {

    @Test
    public void listPageGivesItemsAndNextLink() throws Exception {
        List<ModItem> items = Fetch.getModItems(SITE + "page/3/");
        assertEquals(2, items.size());
        ModItem item = items.get(0);
        // srcset lists "small 150w, full 300w": the second candidate is taken, without its width.
        assertEquals(SITE + "img/blue.png", item.getPreviewImageUrl());
        assertEquals("Deep Caves 05.03.2024 05.06.2024 " + SITE + "mod/5/", item.getModName() + " "
                + item.getPublishDate() + " " + item.getUpdateDate() + " " + item.getInfoUrl());
        // The site root is page 1, so its next link points at page 2.
        assertEquals(SITE + "page/2/", Fetch.getNextItemsUrl(SITE));
        // An empty string, not null, marks that no later page is linked.
        assertEquals("", Fetch.getNextItemsUrl(SITE + "page/6/"));
    }

    @Test
    public void modPageKeepsOnlyTheDescriptionBlocks() throws Exception {
        ModPage page = Fetch.getModPage(SITE + "mod/12/");
        assertEquals("Map Markers", page.getTitle());
        // Only the description paragraph is kept, with its inner HTML intact; the image, the
        // Updated line and the install link are left out of the text.
        assertEquals("Pins and notes on maps. Works in <b>survival</b> and creative.", page.getText());
        assertEquals(3.5f, page.getRating(), 0f);
        assertEquals(SITE + "img/red.png", page.getImageUrl());
        assertEquals("http://files.example/map-markers.zip", page.getInstallUrl());
    }
}
