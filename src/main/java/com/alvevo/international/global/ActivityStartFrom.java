/*
 * String constants that name where an activity was launched from. The annotation has source
 * retention, so it only marks such values for tools and is gone at runtime.
 */
package com.alvevo.international.global;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ActivityStartFrom {

    String UNKNOWN = "unknown";

    String FROM_SHARE = "fromShare";

    String FROM_NOTIFICATION = "fromNotification";

    String FROM_SHORTCUT = "fromShortcut";

}
