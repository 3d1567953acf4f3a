// Stand-in for JW Player Android SDK: one media item of a playlist.
package com.longtailvideo.jwplayer.media.playlists;

public class PlaylistItem {
    private String file;
    private String title;
    private String description;

    public static class Builder {
        private String file;
        private String title;
        private String description;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public PlaylistItem build() {
            PlaylistItem item = new PlaylistItem();
            item.file = file;
            item.title = title;
            item.description = description;
            return item;
        }
    }

    public String getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }
}
