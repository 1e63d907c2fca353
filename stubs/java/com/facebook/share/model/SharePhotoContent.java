// Stand-in for Facebook's SharePhotoContent (its AARs' resources only come from Gradle's merge).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos only, without the real class's link, hashtag or place fields.
 */
public final class SharePhotoContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = builder.photos;
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhotos(List<SharePhoto> photos) {
            this.photos.addAll(photos);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
