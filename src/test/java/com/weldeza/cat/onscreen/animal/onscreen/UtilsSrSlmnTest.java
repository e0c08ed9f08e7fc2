/*
 * Checks that UtilsSrSlmn.getAllDimesion returns six width and height pairs in ascending order,
 * and that each call hands back a list of its own.
 */
package com.weldeza.cat.onscreen.animal.onscreen;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class UtilsSrSlmnTest {

    @Test
    public void dimensionListIsANewListOfSixAscendingPairs() {
        int[][] expected = {{1067, 500}, {1067, 600}, {1422, 700}, {1422, 800}, {1778, 1000}, {1920, 1080}};
        List<CustomSnakeDimensionSrSlmn> list = UtilsSrSlmn.getAllDimesion();
        assertEquals(expected.length, list.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], list.get(i).getSnakeWidth());
            assertEquals(expected[i][1], list.get(i).getSnakeHeight());
        }
        // Clearing the returned list and calling again still gives six entries, so each call
        // builds a new list.
        list.clear();
        assertEquals(expected.length, UtilsSrSlmn.getAllDimesion().size());
    }
}
