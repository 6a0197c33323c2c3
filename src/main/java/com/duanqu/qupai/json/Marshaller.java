/*
 * Converts objects to and from JSON text with fastjson. The File overloads read or write the whole
 * file as UTF-8 and hand off to the String forms, so both paths parse and produce the same text.
 */
package com.duanqu.qupai.json;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes objects as JSON.
 */
public class Marshaller {

    public <T> T readValue(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public <T> T readValue(File file, Class<T> type) throws IOException {
        return readValue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type);
    }

    public String writeValue(Object value) {
        return JSON.toJSONString(value);
    }

    public void writeValue(File file, Object value) throws IOException {
        // Files.write with no options creates the file or replaces its previous content.
        Files.write(file.toPath(), writeValue(value).getBytes(StandardCharsets.UTF_8));
    }
}
