/*
 * Names integer identifiers for XML resources, covering file-path, network security and badge
 * definitions, as static constants.
 */
package com.callara.vod;

public final class R$xml {
        public static final int file_paths = 0x7f150000;
        public static final int network_security_config = 0x7f150001;
        public static final int provider_paths = 0x7f150002;
        public static final int standalone_badge = 0x7f150003;
        public static final int standalone_badge_gravity_bottom_end = 0x7f150004;
        public static final int standalone_badge_gravity_bottom_start = 0x7f150005;
        public static final int standalone_badge_gravity_top_start = 0x7f150006;
        public static final int standalone_badge_offset = 0x7f150007;

        /**
         * The private constructor blocks instantiation, since the class only holds these
         * constants.
         */
        private R$xml() {
        }
    }
