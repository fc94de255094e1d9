/*
 * The ZXing-backed scanner. setType builds the decode hints: the one-dimensional formats,
 * TRY_HARDER, and then any caller hints. processData decodes the luminance plane of each NV21
 * frame. One MultiFormatReader serves both methods, and it is locked because setType runs on the
 * caller's thread while processData runs on QRCodeView's worker threads.
 */
package com.selnevan.util;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * The scanner, decoding with ZXing.
 */
public class ZXingView extends QRCodeView {

    private final MultiFormatReader reader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view starts out limited to one-dimensional barcodes without any call from outside.
        setType(BarcodeType.ONE_DIMENSION, null);
    }

    /**
     * Limits decoding to the type's formats; hints, when given, are added to them.
     */
    public void setType(BarcodeType type, Map<DecodeHintType, Object> hints) {
        Map<DecodeHintType, Object> all = new EnumMap<>(DecodeHintType.class);
        if (type == BarcodeType.ONE_DIMENSION) {
            all.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13,
                    BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
        }
        // TRY_HARDER makes ZXing spend more time per frame looking for a code.
        all.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (hints != null) {
            // Caller hints go in last, so one with the same key, such as POSSIBLE_FORMATS,
            // replaces the default.
            all.putAll(hints);
        }
        synchronized (reader) {
            reader.setHints(all);
        }
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        // The whole frame is used as the crop, without mirroring; PlanarYUVLuminanceSource reads
        // only the leading luminance plane of the NV21 data.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        synchronized (reader) {
            try {
                // decodeWithState reuses the hints from setType instead of resetting them on each
                // call.
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            } catch (ReaderException e) {
                // A frame with no readable code gives null, which makes QRCodeView try the next
                // frame.
                return null;
            } finally {
                reader.reset();
            }
        }
    }
}
