package com.nornetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.model.food.AlternativeFoodsList;
import com.nornetia.network.error.GenericException;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.util.NetworkUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The Link header as the server writes it: each URL is named by the rel that follows it, and the
 * first and last pages are told apart from the rest; and a list asked for by the next page's URL
 * gives that page.
 */
@RunWith(AndroidJUnit4.class)
public class PaginationTest {

    private static final String URL = "http://127.0.0.1:8090/v1/programs?page=";

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void middlePageHasBothNeighbours() {
        Pagination pagination = new Pagination("<" + URL + "1>; rel=\"first\", <" + URL + "1>; rel=\"prev\", <"
                + URL + "3>; rel=\"next\", <" + URL + "5>; rel=\"last\", <" + URL + "2>; rel=\"self\"");
        assertEquals(URL + "3", pagination.next);
        assertEquals(URL + "1", pagination.prev);
        assertFalse(pagination.isFirst);
        assertFalse(pagination.isLast);
    }

    @Test
    public void firstPageIsItsOwnFirstAndLastPageHasNoNext() {
        Pagination first = new Pagination("<" + URL + "1>; rel=\"first\", <" + URL + "2>; rel=\"next\", <"
                + URL + "2>; rel=\"last\", <" + URL + "1>; rel=\"self\"");
        assertTrue(first.isFirst);
        assertFalse(first.isLast);
        assertNull(first.prev);

        Pagination last = new Pagination("<" + URL + "1>; rel=\"first\", <" + URL + "1>; rel=\"prev\", <"
                + URL + "2>; rel=\"last\", <" + URL + "2>; rel=\"self\"");
        assertFalse(last.isFirst);
        assertTrue(last.isLast);
    }

    @Test
    public void noHeaderIsOneSinglePage() {
        Pagination pagination = new Pagination("");
        assertTrue(pagination.isFirst);
        assertTrue(pagination.isLast);
        assertNull(pagination.next);
    }

    @Test
    public void nextPageUrlFetchesThatPage() {
        TestApp.logIn();
        // A food's alternatives one a page, as the server links the second page: it holds the second.
        String next = NetworkUtils.getBaseServerUrl("nutritions", "foods", "301", "alternatives") + "?page=2&per_page=1";
        AlternativeFoodsList page = TestApp.fetch(sink -> TestApp.api().provideRestApiNutrition().getAlternativeFoodsList(
                new RestApiNutrition.OnGetAlternativeFoodsListListener() {
                    @Override
                    public void onResult(Pagination pagination, AlternativeFoodsList foodsList) {
                        sink.accept(foodsList);
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        throw new AssertionError(exception);
                    }
                }, next, 301));
        assertEquals(1, page.size());
        assertEquals("Greek yogurt", page.get(0).name);
    }
}
