package com.belneza.skoopevents.utilities;

/**
 * Changing a value changes which database column is read or written, so existing tables stop
 * matching.
 */
interface BadgeColumns {
    /**
     * Default "ID" column for the database.
     */
    String ID = "_id";

    /**
     * Column name to store the package name
     */
    String PACKAGE = "package";

    /**
     * Column name to store the class name of the launcher activity (that should receive the badge)
     */
    String CLASS = "class";

    /**
     * Column name to store the badge count
     */
    String BADGE_COUNT = "badgecount";

    /**
     * Column name to store the assigned icon path
     */
    String ICON = "icon";
}
