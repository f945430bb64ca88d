package com.hhl.gridpagersnaphelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of hhl's GridPagerUtils (not served here; not the real library): reorders a list for
 * a horizontal GridLayoutManager of row rows, so each page of row x column cells reads row by row,
 * and pads the last page with null.
 */
public class GridPagerUtils {

    public static <T> List<T> transformAndFillEmptyData(List<T> dataList, int row, int column) {
        int pageSize = row * column;
        int size = dataList == null ? 0 : dataList.size();
        int pages = (size + pageSize - 1) / pageSize;
        List<T> result = new ArrayList<>(pages * pageSize);
        for (int page = 0; page < pages; page++) {
            // the grid fills column by column: cell k of a page shows item (k % row) * column + k / row
            for (int k = 0; k < pageSize; k++) {
                int index = page * pageSize + (k % row) * column + k / row;
                result.add(index < size ? dataList.get(index) : null);
            }
        }
        return result;
    }
}
