/*
 * A fixed list of seven filters, one per StickerData type in type order, so a list position equals
 * its type. FilterAdapter indexes it by gallery position.
 */
package filters;

import filterdata.StickerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The filters the editors' filter gallery offers, in gallery order; position 0 is the unfiltered
 * photo.
 */
public class StickerRepository {
    public static final List<StickerData> items = new ArrayList<>(Arrays.asList(
            new StickerData(StickerData.ORIGINAL),
            new StickerData(StickerData.GRAYSCALE),
            new StickerData(StickerData.SEPIA),
            new StickerData(StickerData.INVERT),
            new StickerData(StickerData.BRIGHT),
            new StickerData(StickerData.WARM),
            new StickerData(StickerData.COOL)
    ));
}
