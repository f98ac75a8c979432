package com.avocarrot.sdk.nativeassets;

/**
 * Stand-in for Avocarrot's native ad settings (the Avocarrot SDK, which we don't have): which
 * images to prefetch. The stand-in prefetches none, so its images carry only their URLs.
 */
public class NativeAssetsConfig {

    public static class Builder {

        public Builder prefetchIcon(boolean prefetch) {
            return this;
        }

        public Builder prefetchImage(boolean prefetch) {
            return this;
        }

        public Builder prefetchAdChoiceIcon(boolean prefetch) {
            return this;
        }
    }
}
