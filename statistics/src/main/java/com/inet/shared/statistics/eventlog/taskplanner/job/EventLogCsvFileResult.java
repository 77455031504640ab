/*
 * Builds a CSV export of one event log for the task planner. getFileContent reads the stored rows
 * from the event log persistence, using the widest source column index to decide how many fields
 * to read. It prefixes the rows with a UTF-8 byte order mark and a header line of column titles.
 * Described columns get their escaped titles, and all other fields get numbered default titles.
 */
package com.inet.shared.statistics.eventlog.taskplanner.job;

import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.persistence.Persistence;
import com.inet.shared.statistics.StatisticsPlugin;
import com.inet.shared.statistics.eventlog.EventLogColumnDescription;
import com.inet.shared.statistics.eventlog.EventLogDescription;
import com.inet.taskplanner.server.api.result.FileResult;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link FileResult} that create a CSV file with one of the eventlogs.
 */
public class EventLogCsvFileResult implements FileResult {

    /**
     * Supplies the columns, the extension name used for the storage lookup, and the file name.
     */
    private EventLogDescription description;

    /**
     * @param description the used eventlog description
     */
    public EventLogCsvFileResult(EventLogDescription description) {
        this.description = description;
    }

    @Override
    public void cleanup() throws Exception {
        // nothing to do
    }

    @Override
    public long getFileSize() throws Exception {
        // No size is computed, because the content is only assembled when getFileContent is
        // called.
        return -1;
    }

    @Override
    @Nonnull
    public InputStream getFileContent() throws Exception {
        List<EventLogColumnDescription> columns = description.getAllColumns();
        // Takes the highest source column index, but never less than 6. For example, indexes 2, 5
        // and 9 give 9, so 10 fields are read. Indexes 2 and 4 give 6, so 7 fields are read.
        int columnCount =
                Math.max(6, columns.stream().mapToInt(c -> c.getSourceColumnIdx()).max().orElse(0)); // NOSONAR max
                                                                                                     // always > 0

        // The rows are read with one field per title.
        InputStream content = Persistence.getInstance().getEventLogPersistence(description.getExtensionName()).getContent(columnCount + 1);
        // When there is no stored log, the result is an empty file with no byte order mark and no
        // header.
        if (content == null) {
            return new FastByteArrayInputStream("".getBytes());
        }
        // prepare the column titles
        List<String> titles = new ArrayList<>();
        // Creates one default title per field, numbered from 1. Field 1 gets the user id title
        // instead.
        for (int i = 0; i <= columnCount; i++) {
            String key = "taskplanner.eventlog.export.column";
            if (i == 1) {
                key = "taskplanner.eventlog.export.column.userId";
            }
            titles.add(StatisticsPlugin.MSG.getMsg(key, i + 1));
        }
        for (EventLogColumnDescription c : columns) {
            // Each described column overwrites the default title at its source index with its
            // quoted title. Fields with no description keep their numbered title.
            titles.set(c.getSourceColumnIdx(), escapeCsvField(c.getTitle()));
        }
        String headerContent = String.join(",", titles) + "\n";

        // make sure there is no byte order mark before the titles
        content.skip(3);

        // prepare the result stream
        byte[] byteOrderMark = new byte[]{(byte)0xEF, (byte)0xBB, (byte)0xBF};
        // Read in order by the SequenceInputStream: byte order mark, header line, then the stored
        // rows. Since the stored mark was skipped, the file holds exactly one mark.
        List<InputStream> streams = Arrays.asList(new FastByteArrayInputStream(byteOrderMark),
                                                  new FastByteArrayInputStream(headerContent.getBytes(StandardCharsets.UTF_8)),
                                                  content);
        return new SequenceInputStream(Collections.enumeration(streams));
    }

    @Override
    @Nullable
    public String getFileContentType() throws Exception {
        return "text/csv";
    }

    @Override
    @Nonnull
    public String getFileName() {
        return description.getExtensionName() + ".csv";
    }

    /**
     * Wraps the text in double quotes and doubles each embedded quote. For example, Say "hi"
     * becomes "Say ""hi""". A null title gives an empty string, not an empty quoted field.
     */
    private String escapeCsvField(@Nullable String field) {
        if (field == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append('"'); // opening double-quote

        for (int i = 0; i < field.length(); i++) {
            char currentChar = field.charAt(i);
            if (currentChar == '"') {
                sb.append('"'); // insert double double-quote
            }
            sb.append(currentChar); // write the regular character
        }

        sb.append('"'); // closing double-quote
        return sb.toString();
    }

}
