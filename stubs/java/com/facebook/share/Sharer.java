// Stand-in for Facebook's Sharer (its AARs' resources only come from Gradle's merge): the result
// of a share.
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
