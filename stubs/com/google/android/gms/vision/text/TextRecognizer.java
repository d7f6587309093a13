// Stand-in for Google Play Services Vision's TextRecognizer: reads text with Debian's tesseract-ocr command.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextRecognizer {

    private static final String COMMAND = "tesseract";

    private TextRecognizer() {
    }

    public boolean isOperational() {
        String path = System.getenv("PATH");
        if (path == null) {
            path = "/usr/local/bin:/usr/bin:/bin";
        }
        for (String dir : path.split(File.pathSeparator)) {
            File f = new File(dir, COMMAND);
            if (f.isFile() && f.canExecute()) {
                return true;
            }
        }
        return false;
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> result = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null) {
            return result;
        }
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            OutputStream out = new FileOutputStream(png);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            List<TextBlock> blocks = readBlocks(png);
            for (int i = 0; i < blocks.size(); i++) {
                result.put(i, blocks.get(i));
            }
        } catch (IOException e) {
            // nothing could be read: answer no blocks
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (png != null) {
                png.delete();
            }
        }
        return result;
    }

    // Runs tesseract on the image and groups the word rows (level 5) of its TSV
    // output by block_num, then by (par_num, line_num).
    private static List<TextBlock> readBlocks(File png) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder(COMMAND, png.getPath(), "stdout", "tsv");
        pb.redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")));
        Process process = pb.start();
        Map<Integer, Map<String, List<TextBlock>>> grouped = new LinkedHashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        try {
            String row;
            while ((row = reader.readLine()) != null) {
                // level page block par line word left top width height conf text
                String[] cols = row.split("\t", -1);
                if (cols.length < 12 || !cols[0].equals("5")) {
                    continue;
                }
                String word = cols[11].trim();
                if (word.isEmpty()) {
                    continue;
                }
                Integer block = Integer.valueOf(cols[2]);
                String line = cols[3] + ":" + cols[4];
                Map<String, List<TextBlock>> lines = grouped.get(block);
                if (lines == null) {
                    lines = new LinkedHashMap<>();
                    grouped.put(block, lines);
                }
                List<TextBlock> words = lines.get(line);
                if (words == null) {
                    words = new ArrayList<>();
                    lines.put(line, words);
                }
                words.add(new TextBlock(word, new ArrayList<TextBlock>()));
            }
        } finally {
            reader.close();
        }
        process.waitFor();

        List<TextBlock> blocks = new ArrayList<>();
        for (Map<String, List<TextBlock>> lines : grouped.values()) {
            List<TextBlock> lineBlocks = new ArrayList<>();
            List<String> lineValues = new ArrayList<>();
            for (List<TextBlock> words : lines.values()) {
                List<String> wordValues = new ArrayList<>();
                for (TextBlock w : words) {
                    wordValues.add(w.getValue());
                }
                String value = String.join(" ", wordValues);
                lineBlocks.add(new TextBlock(value, words));
                lineValues.add(value);
            }
            blocks.add(new TextBlock(String.join("\n", lineValues), lineBlocks));
        }
        return blocks;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
