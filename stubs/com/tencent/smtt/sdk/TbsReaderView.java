/*
 * Stand-in for Tencent X5's document reader view (a renderer downloaded at run time). It shows the
 * file it is given: its name and size, and the text of a plain-text file.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class TbsReaderView extends FrameLayout {

    private static final List<String> TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");

    private final TextView content;

    public TbsReaderView(Context context) {
        super(context);
        content = new TextView(context);
        addView(content);
    }

    /** Whether the reader can show files with this suffix. */
    public boolean preOpen(String suffix, boolean download) {
        return TYPES.contains(suffix.toLowerCase());
    }

    /** Shows the file at the bundle's "filePath". */
    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString("filePath"));
        String text = file.getName() + " (" + file.length() + " bytes)";
        if (file.getName().toLowerCase().endsWith(".txt")) {
            try {
                text += "\n\n" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                text += "\n\n" + e;
            }
        }
        content.setText(text);
    }

    public void onStop() {
        content.setText("");
    }
}
