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
            new StickerData("Original", StickerData.ORIGINAL),
            new StickerData("Grayscale", StickerData.GRAYSCALE),
            new StickerData("Sepia", StickerData.SEPIA),
            new StickerData("Invert", StickerData.INVERT),
            new StickerData("Bright", StickerData.BRIGHT),
            new StickerData("Warm", StickerData.WARM),
            new StickerData("Cool", StickerData.COOL)
    ));
}
