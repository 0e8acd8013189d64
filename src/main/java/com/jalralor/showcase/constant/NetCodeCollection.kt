/*
 * Holds named integer codes as compile-time constants in a companion object. Callers read them as
 * NetCodeCollection.NAME, and each value is inlined wherever it is used. Most codes fall between 1
 * and 71, with 99, 100 and 1234 outside that range. Many entries come as a NET_CODE and SUB_TYPE
 * pair, and several names share one value, so a number on its own cannot tell which name it came
 * from.
 */
package com.jalralor.showcase.constant

class NetCodeCollection {

    /**
     * The class has no instance state, and every value lives in the companion, so no instance is
     * needed to read one.
     */
    companion object {

        const val HOME                                  =  1
        const val SCHEDULE_AT_A_GLANCE                  =  10
        const val SESSION                               =  11
        const val SPEAKER                               =  12
        const val EXHIBITOR                             =  13
        const val MY_PLANNER                            =  14
        const val TWITTER                               =  15
        const val SPONSOR                               =  16
        const val FLOOR_PLAN                            =  17
        const val ABOUT_SHOW                            =  18

        const val VIDEO_GALLERY                         =  21
        const val DOCUMENT_DOWNLOAD_22                  =  22
        const val DOCUMENT_DOWNLOAD_23                  =  23
        const val DOCS_DOWNLOAD_3                       =  24

        /**
         * The menu numbers do not follow their codes in order: menus 6 to 10 take 25 to 29, menus
         * 1 to 3 take 30 to 32, and menus 4 and 5 take 34 and 35, skipping 33. Look a menu up by
         * its name rather than by arithmetic on its number.
         */
        const val Custom_MENU_6                         =  25
        const val Custom_MENU_7                         =  26
        const val Custom_MENU_8                         =  27
        const val Custom_MENU_9                         =  28
        const val Custom_MENU_10                        =  29
        const val Custom_MENU_1                         =  30
        const val Custom_MENU_2                         =  31
        const val Custom_MENU_3                         =  32
        const val Custom_MENU_4                         =  34
        const val Custom_MENU_5                         =  35

        const val ROTATION_BANNER                       =  36
        /**
         * It is grouped with ROTATION_BANNER, but its value 53 sits next to EXHIBITOR_CHAT's 54
         * rather than after 36.
         */
        const val ROTATION_BANNER_2                     =  53

        const val SHUTTLE_BUS_SCHEDULE                  =  37
        const val LOCAL_PLACES                          =  38
        const val ATTENDEE                              =  39
        const val MY_ATTENDEE_NET_CODE                  =  39
        const val MY_ATTENDEE_SUB_TYPE                  =  12       // same as SPEAKER
        const val CONFERENCE_EVALUATION                 =  40
        const val RESERVED67                            =  67

        const val RESERVED69                            =  69
        /**
         * MY_DASHBOARD, MY_BARCODE_NET_CODE and MY_BARCODE_SUB_TYPE all hold 41.
         */
        const val MY_DASHBOARD                          =  41
        const val MY_BARCODE_NET_CODE                   =  41
        const val MY_BARCODE_SUB_TYPE                   =  41
        const val SPECIAL_CODE_BOOTH_STAFF_APPOINTMENT  =  1234
        const val MY_NOTES_NET_CODE                     =  42
        const val MY_NOTES_SUB_TYPE                     =  42
        /**
         * Shares 42 with both MY_NOTES values.
         */
        const val V1_NOTIFICATION                       =  42
        /**
         * The MY_EXHIBITOR, MY_SPEAKER and MY_SESSION net codes equal EXHIBITOR, SPEAKER and
         * SESSION (13, 12 and 11), while their sub types are 2, 3 and 1.
         */
        const val MY_EXHIBITOR_NET_CODE                 =  13
        const val MY_EXHIBITOR_SUB_TYPE                 =  2
        const val MY_SPEAKER_NET_CODE                   =  12
        const val MY_SPEAKER_SUB_TYPE                   =  3
        const val MY_SESSION_NET_CODE                   =  11
        const val MY_SESSION_SUB_TYPE                   =  1

        /**
         * Shares 10 with SCHEDULE_AT_A_GLANCE.
         */
        const val MY_SETTINGS_NET_CODE                  =  10
        const val MY_SETTINGS_SUB_TYPE                  =  10

        const val MY_DOCUMENTS_NET_CODE                 =  31
        const val MY_DOCUMENTS_SUB_TYPE                 =  31
        const val DOCUMENT_DOWNLOAD_44                  =  44

        const val MY_AGENDA_NET_CODE                    =  100
        const val MY_AGENDA_SUB_TYPE                    =  100

        const val MY_BETA_SHOW_NET_CODE                 =  43
        const val MY_BETA_SHOW_SUB_TYPE                 =  43
        /**
         * Shares 43 with both MY_BETA_SHOW values.
         */
        const val BUZZ_BOARD                            =  43
        const val LOGOUT_NET_CODE                       =  45
        const val LOGOUT_SUB_TYPE                       =  45
        const val POSTER_SESSION                        =  47
        /**
         * Shares 40 with CONFERENCE_EVALUATION.
         */
        const val MY_APPOINTMENT_NET_CODE               =  40
        const val MY_APPOINTMENT_SUB_TYPE               =  40

        const val V1_MESSAGING_LIST                     =  50
        const val MEETING                               =  46
        const val MY_MEETING_NET_CODE                   =  46
        /**
         * The net code matches MEETING (46), but the sub type 15 is the same number as TWITTER.
         */
        const val MY_MEETING_SUB_TYPE                   =  15
        const val DISCUSSION_BOARDS                     =  52
        /**
         * It is marked deprecated with an empty message and shares 45 with both LOGOUT values, so
         * a code of 45 alone does not show which name is meant.
         */
        @Deprecated(message = "")
        const val ATTENDEE_POLLING                      =  45
        const val V2_MESSAGING_LIST                     =  51
        const val V2_NOTIFICATION                       =  49
        const val V2_SHOW_FEED                          =  48
        const val MY_POSTER_SESSION_NET_CODE            =  47
        /**
         * The net code matches POSTER_SESSION (47), and the sub type 13 is the same number as
         * EXHIBITOR.
         */
        const val MY_POSTER_SESSION_SUB_TYPE            =  13

        const val EXHIBITOR_CHAT                        =  54

        const val POWER_BY_E_SHOW                       =  99
        const val MOBILE_APP_LAUNCHER                   =  68
        const val MOBILE_GAMING                         =  70
        const val EVENTS                                =  71

    }

}
