// Stand-in for the Facebook SDK's Sharer and its Result.
package com.facebook.share;

/** Something that shares content to Facebook. */
public interface Sharer {

    /** The outcome of a finished share: the id of the post, when Facebook tells it. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "Sharer.Result{postId=" + postId + "}";
        }
    }
}
