package com.nornetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The Link header as the server writes it: each URL is named by the rel that follows it, and the
 * first and last pages are told apart from the rest.
 */
@RunWith(AndroidJUnit4.class)
public class PaginationTest {

    private static final String URL = "http://127.0.0.1:8090/v1/programs?page=";

    @Test
    public void middlePageHasBothNeighbours() {
        // Each URL is named by the rel after it, so the URL before rel="next" is page 3.
        Pagination pagination = new Pagination("<" + URL + "1>; rel=\"first\", <" + URL + "1>; rel=\"prev\", <"
                + URL + "3>; rel=\"next\", <" + URL + "5>; rel=\"last\", <" + URL + "2>; rel=\"self\"");
        assertEquals(URL + "3", pagination.next);
        assertEquals(URL + "1", pagination.prev);
        assertFalse(pagination.isFirst);
        assertFalse(pagination.isLast);
    }

    @Test
    public void firstPageIsItsOwnFirstAndLastPageHasNoNext() {
        // The first page has no prev entry, so prev stays null.
        Pagination first = new Pagination("<" + URL + "1>; rel=\"first\", <" + URL + "2>; rel=\"next\", <"
                + URL + "2>; rel=\"last\", <" + URL + "1>; rel=\"self\"");
        assertTrue(first.isFirst);
        assertFalse(first.isLast);
        assertNull(first.prev);

        // The last page has no next entry, and that alone makes it the last.
        Pagination last = new Pagination("<" + URL + "1>; rel=\"first\", <" + URL + "1>; rel=\"prev\", <"
                + URL + "2>; rel=\"last\", <" + URL + "2>; rel=\"self\"");
        assertFalse(last.isFirst);
        assertTrue(last.isLast);
    }

    @Test
    public void noHeaderIsOneSinglePage() {
        // An empty header means a single page that is both first and last, with no neighbours.
        Pagination pagination = new Pagination("");
        assertTrue(pagination.isFirst);
        assertTrue(pagination.isLast);
        assertNull(pagination.next);
    }
}
