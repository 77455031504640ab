package com.inet.shared.diagnostics.widgets.logging.model;

import java.util.List;

import com.inet.annotations.JsonData;
import com.inet.shared.diagnostics.shared.model.DiagnosticWidgetDetails;

/**
 * Details of the logging widget: the location of the log file and its archives.
 */
@JsonData
public class LoggingDetails extends DiagnosticWidgetDetails {

    private String logfileLocation;

    private List<LogFileInfo> archivedFiles;

    public LoggingDetails() {
        super( "logging" );
    }

    public void setLogfileLocation( String logfileLocation ) {
        this.logfileLocation = logfileLocation;
    }

    public void setArchivedFiles( List<LogFileInfo> archivedFiles ) {
        this.archivedFiles = archivedFiles;
    }

    /**
     * Name and modification time of an archived log file.
     */
    @JsonData
    public static class LogFileInfo {

        private String name;

        private long modified;

        public void setName( String name ) {
            this.name = name;
        }

        public void setModified( long modified ) {
            this.modified = modified;
        }
    }
}
