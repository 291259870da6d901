/*
 * Groups constants for a ZPL printer command set: orientation letters, font letters, code page
 * numbers, barcode command prefixes, human-readable line placement, RFID data formats, connection
 * status values and head-close actions. Each group is a plain set of static finals with no
 * behavior, so the type of each group (String, char, int or byte) is part of how it is meant to be
 * written into a command.
 */
package net.posprinter;

public class ZPLConst {

    // Font Rotation
    public static final String ROTATION_0 = "N";
    /**
     * Rotations are one-letter Strings rather than chars, so they can be concatenated straight
     * into command text.
     */
    public static final String ROTATION_90 = "R";
    public static final String ROTATION_180 = "I";
    public static final String ROTATION_270 = "B";

    // Font Name
    public static final char FNT_A = 'A';
    public static final char FNT_B = 'B';
    public static final char FNT_C = 'C';
    public static final char FNT_D = 'D';
    public static final char FNT_E = 'E';
    public static final char FNT_F = 'F';
    public static final char FNT_G = 'G';
    /**
     * This font is the digit character '0', which is not the same as the int value 0.
     */
    public static final char FNT_0 = '0';

    // Code Page
    public static final int CODE_PAGE_UTF8 = 28;  //UTF-8 Unicode
    public static final int CODE_PAGE_UTF16 = 29; //UTF-16 Unicode
    /**
     * Two constants are both labelled UTF-16; only their numbers, 29 and 30, tell them apart.
     */
    public static final int CODE_PAGE_UTF16_2 = 30; //UTF-16 Unicode
    public static final int CODE_PAGE_USA1 = 0;
    public static final int CODE_PAGE_USA2 = 1;
    public static final int CODE_PAGE_UK = 2;
    public static final int CODE_PAGE_NL = 3; //Netherlands
    public static final int CODE_PAGE_DK = 4; //Denmark
    public static final int CODE_PAGE_SWEDE = 5;
    public static final int CODE_PAGE_GER = 6; //Germany
    public static final int CODE_PAGE_FR1 = 7;
    public static final int CODE_PAGE_FR2 = 8;
    public static final int CODE_PAGE_ITA = 9; //Italy
    public static final int CODE_PAGE_ES = 10; //Spaniard
    /**
     * No constant takes the value 11, so the numbering jumps from 10 to 12 here.
     */
    public static final int CODE_PAGE_JA = 12;

    //Barcode Type
    public static final String BCS_CODE11 = "^B1";
    /**
     * Each barcode value already includes its leading caret, so it is a full command prefix and
     * not a bare type letter.
     */
    public static final String BCS_INTERLEAVED2OF5 = "^B2";
    public static final String BCS_CODE39 = "^B3";
    public static final String BCS_EAN8 = "^B8";
    public static final String BCS_UPCE = "^B9";
    public static final String BCS_CODE93 = "^BA";
    public static final String BCS_CODE128 = "^BC";
    public static final String BCS_EAN13 = "^BE";
    public static final String BCS_CODABAR = "^BK";
    public static final String BCS_MSI = "^BM";
    public static final String BCS_PLESSEY = "^BP";
    public static final String BCS_UPC_EAN = "^BS";
    public static final String BCS_UPCA = "^BU";

    // Human Readable Interpretation line above or below bar code
    public static final byte HRI_TEXT_NONE = 0;
    /**
     * Placement values are bytes from 0 to 2, in the order none, above, below.
     */
    public static final byte HRI_TEXT_ABOVE = 1;
    public static final byte HRI_TEXT_BELOW = 2;

    // RFID Type
    public static final char RFID_FORMAT_ASCII = 'A';
    public static final char RFID_FORMAT_HEX = 'H';
    public static final char RFID_FORMAT_EPC = 'E';

    // Connection Status
    public static final int STS_CONNECT = 1;
    public static final int STS_DISCONNECT = 0;

    // ~JC command - Head close action
    // 打印机即将闭合后，马达动作设置
    public static final char CLOSE_HEAD_FEED = 'F';
    public static final char CLOSE_HEAD_CALIBRATE = 'C';
    public static final char CLOSE_HEAD_DETECTING = 'L';
    public static final char CLOSE_HEAD_NONE = 'N';
    public static final char CLOSE_HEAD_C_FORM = 'A';
    public static final char CLOSE_HEAD_BACK = 'B';
    public static final char CLOSE_HEAD_SMART = 'D';
}
