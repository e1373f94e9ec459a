// Stand-in for the Facebook SDK: what a finished share gives back.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(final String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
