/*
 * Supplies six fixed CustomSnakeDimensionSrSlmn pairs in ascending order. Each call builds a new
 * mutable list, so a caller that changes the returned list does not affect later calls.
 */
package com.weldeza.cat.onscreen.animal.onscreen;

import java.util.ArrayList;
import java.util.List;

public class UtilsSrSlmn {
    public static List<CustomSnakeDimensionSrSlmn> getAllDimesion() {
        List<CustomSnakeDimensionSrSlmn> arrayList = new ArrayList<>();
        arrayList.add(new CustomSnakeDimensionSrSlmn(1067, 500));
        arrayList.add(new CustomSnakeDimensionSrSlmn(1067, 600));
        arrayList.add(new CustomSnakeDimensionSrSlmn(1422, 700));
        arrayList.add(new CustomSnakeDimensionSrSlmn(1422, 800));
        arrayList.add(new CustomSnakeDimensionSrSlmn(1778, 1000));
        arrayList.add(new CustomSnakeDimensionSrSlmn(1920, 1080));
        return arrayList;
    }
}
