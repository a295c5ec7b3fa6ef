package com.zalvino.nobelapp.financial.pojos;

/**
 * Upload state of a value.
 */
public enum UploadStatus {
    /**
     * Declaration order sets ordinal(); reordering changes ordinal values and compareTo results.
     */
    NEW,
    UPLOADED,
    FAILED
}
