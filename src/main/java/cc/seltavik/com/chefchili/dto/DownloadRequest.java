package cc.seltavik.com.chefchili.dto;

/**
 * A download of an image package (or an e-book): the package number, where to fetch it, the file
 * name to save it under and the text of its notification.
 */
public class DownloadRequest {
    private final int packageNumber;
    private final String url;
    private final String fileName;
    private final String notificationText;
    private final String updateToVersion;
    private final int ebookId;
    private final boolean ebookMode;

    public DownloadRequest(int packageNumber, String url, String fileName, String notificationText,
                           String updateToVersion, int ebookId, boolean ebookMode) {
        this.packageNumber = packageNumber;
        this.url = url;
        this.fileName = fileName;
        this.notificationText = notificationText;
        this.updateToVersion = updateToVersion;
        this.ebookId = ebookId;
        this.ebookMode = ebookMode;
    }

    public int getPackageNumber() {
        return packageNumber;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getUpdateToVersion() {
        return updateToVersion;
    }

    public int getEbookId() {
        return ebookId;
    }

    public boolean isEbookMode() {
        return ebookMode;
    }
}
