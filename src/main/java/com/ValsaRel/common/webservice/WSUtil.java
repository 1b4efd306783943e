/*
 * Static helpers used around the request queues and their text responses. substituteParam rewrites
 * one parameter value in place on queued requests while holding the queue's lock.
 * XMLGetTagFragments cuts a string into the successive elements with a given tag name, using
 * calculateStartTagIndex to find each opening. parseCSVwithColNames reads either a line of
 * name="value" pairs or a pipe-separated table with a header row, filling the caller's columns
 * Hashtable. copyVector makes a shallow copy of a Vector.
 */
package com.ValsaRel.common.webservice;

import com.ValsaRel.common.commonUtils.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WSUtil {

    public static Object syncObj = new Object();
   
    /**
     * Name "*" matches every request in the chosen queue; any other name matches only requests
     * with exactly that name. A value is replaced only where the current one equals oldVal, and
     * the returned count says how many requests changed. For a queued request with {id: "tmp1"},
     * substituteParam("*", "id", "tmp1", "42", type) makes it {id: "42"} and returns 1. Unknown
     * types scan an empty Vector and return 0.
     */
    public static int substituteParam(String name, String paramName, String oldVal, String newVal, int queueType) {
        Enumeration listItems = null;
        WS ws;
        int replaced = 0;
        Vector queue = new Vector();
        switch (queueType) {
            case WS.LISTS_UPDATE_QUEUE:
                queue = QueueObjects.getInstance().getListUpdateQueue();
                break;
            case WS.LISTS_SYNC_QUEUE:
                queue = QueueObjects.getInstance().getListSyncQueue();
                break;
            case WS.SINGLE_PROCESS_QUEUE:
                queue = QueueObjects.getInstance().getSingleProcessQueue();
                break;
            case WS.ADS_QUEUE:
                queue = QueueObjects.getInstance().getAdsSyncQueue();
                break;
            case WS.MINOR_PROCESS_QUEUE:
                queue = QueueObjects.getInstance().getMinorProcessQueue();
                break;
            default:
                break;
        }
        synchronized (queue) {
            listItems = queue.elements();
            while (listItems.hasMoreElements()) {
                ws = (WS) listItems.nextElement();
                // Only Hashtable values change, not the Vector itself, so the Enumeration stays
                // valid; a non-String value under paramName makes the cast throw.
                if ((name.equals("*") || name.equals(ws.getName())) && ws.getParams().containsKey(paramName)
                        && ((String) ws.getParams().get(paramName)).equals(oldVal)) {
                    ws.getParams().put(paramName, newVal);
                    replaced++;
                    Logger.log("WS.substituteParams: " + ws.getName() + "{" + paramName + ": " + oldVal +
                            "->" + newVal + "} Results: " + ws.getParams().toString(), 0);
                }
            }
        }

        return replaced;
    }

    /**
     * Each pass takes the earliest opening of the tag. The element is self-closing when a "/>"
     * comes before the next "<"; otherwise it runs through the first "</tag>". Text before each
     * fragment is dropped along with the fragment. For tag item and <item a="1"/><item>x</item>,
     * the first pass sees "/>" at 11 before "<" at 13 and takes 0..13, and the second finds
     * </item> at 7 and ends at 7 + 4 + 3 = 14.
     */
    public static Vector XMLGetTagFragments(String tag, String XML) {
        Vector results = new Vector();
        int startTag;
        int startClosingTag;
        int endTag;
        XML = XML.trim();
        while ((startTag = calculateStartTagIndex(tag, XML)) != -1) {
            startClosingTag = XML.indexOf("<", startTag + 1);
            endTag = XML.indexOf("/>", startTag + 1);
            if (endTag != -1 && ((startClosingTag > 0 && endTag < startClosingTag)
                    || startClosingTag == -1)) {
                endTag += "/>".length();
            } else {
                // "</>".length() is 3, which covers the "</" and ">" around the tag name.
                endTag = XML.indexOf("</" + tag + ">") + tag.length() + "</>".length();
            }
            results.addElement(XML.substring(startTag, endTag));
            XML = XML.substring(endTag).trim();
        }
        return results;
    }

    /**
     * Returns the smallest index of "<tag ", "<tag>" or "<tag/>", or -1 if none occurs; requiring
     * one of these three endings keeps a tag such as itemList from matching a search for item.
     * Each if replaces the current best when it is missing or when a later candidate occurs
     * earlier.
     */
    private static int calculateStartTagIndex(String tag, String XML) {
        int indexSpace = XML.indexOf("<" + tag + " ");
        int indexGreater = XML.indexOf("<" + tag + ">");
        int indexEnd = XML.indexOf("<" + tag + "/>");

        if (indexSpace == -1 || (indexGreater > -1 && indexGreater < indexSpace)) {
            indexSpace = indexGreater;
        }
        if (indexSpace == -1 || (indexEnd > -1 && indexEnd < indexSpace)) {
            indexSpace = indexEnd;
        }

        return indexSpace;
    }

    /**
     * Returns a String[][] and fills columns, in one of two modes chosen by the first line. A line
     * with '=' and no '>' is read as name="value" pairs; anything else is read as a pipe-separated
     * table whose first line holds column names. The input is trimmed and given a trailing newline
     * so the last line ends like the others.
     */
    public static String[][] parseCSVwithColNames(String CSV, Hashtable columns) {
        String row;
        String cell;
        int rows;
        int cols;
        int indexEnd;
        int indexCell;
        int indexRow;
        int indexQuote;
        String[][] results = null;
        CSV = CSV.trim() + "\n";
        // Skip a leading one-character row
        indexEnd = CSV.indexOf('\n');
        if (indexEnd < 0) // No end, take everything
        {
            indexEnd = CSV.length();
        }
        row = CSV.substring(0, indexEnd);
        // When the first line is a single character, the text is replaced by everything after that
        // line.
        if (row.length() == 1) {
            while (row.length() == 1) {
                row = CSV.substring(indexEnd + 1, CSV.length());
            }
            CSV = row;
        }
        // Check if we have names format
        indexEnd = CSV.indexOf('\n');
        if (indexEnd < 0) // No end, take everything
        {
            indexEnd = CSV.length();
        }
        row = CSV.substring(0, indexEnd);
        // In pair mode the '=' count across all the text sizes a one-row result, while each name
        // and its unquoted value are stored as Strings in columns; the array slots themselves are
        // not filled here.
        if (row.indexOf('=') >= 0 && row.indexOf('>') == -1) {
            // Count name=value pairs
            rows = -1;
            indexEnd = -1;
            do {
                rows++;
                indexEnd = CSV.indexOf('=', indexEnd + 1);
            } while (indexEnd != -1);
            results = new String[1][rows];
            // Add columns data
            indexEnd = 0;
            do {
                // Each value is the text between the first quote found from position 1 and the
                // next quote. For a="1" b="2", this stores a -> 1, then b -> 2, and stops when no
                // '=' is left.
                indexEnd = CSV.indexOf('=');
                if (indexEnd != -1) {
                    row = CSV.substring(0, indexEnd).trim();
                    CSV = CSV.substring(CSV.indexOf('"', 1) + 1).trim();
                    indexEnd = CSV.indexOf('"', 1);
                    cell = CSV.substring(0, indexEnd).trim();
                    CSV = CSV.substring(indexEnd + 1).trim();
                    columns.put(row, cell);
                }
            } while (indexEnd != -1);
        } else {
            rows = -1;
            indexEnd = -1;
            // Count rows
            do {
                rows++;
                indexEnd = CSV.indexOf('\n', indexEnd + 1);
            } while (indexEnd != -1);
            // rows counts newlines with the header line included, so 0 means no complete line was
            // found.
            if (rows == 0) {
                return null;
            }
            // Extract column names
            row = CSV.substring(0, CSV.indexOf('\n'));
            CSV = CSV.substring(CSV.indexOf('\n') + 1);
            cols = -1;
            indexEnd = 0;
            // Every header name before a '|' is mapped to its zero-based column index as an
            // Integer, and cols ends as the number of '|' characters; text after the last '|' is
            // not stored. For "id|name|", columns gets id -> 0 and name -> 1, and cols is 2.
            do {
                cols++;
                indexEnd = row.indexOf('|');
                if (indexEnd != -1) {
                    cell = row.substring(0, indexEnd).trim();
                    row = row.substring(indexEnd + 1).trim();
                    columns.put(cell, new Integer(cols));
                }
            } while (indexEnd != -1);
            results = new String[rows - 1][cols];
            // Carriage returns become newlines and each run of newlines is collapsed to one, so
            // CRLF endings and blank lines do not produce rows.
            CSV = CSV.replace('\r', '\n');
            // Check for empty rows
            if (CSV.indexOf("\n\n") != -1) {
                
                for (int i = 0; i < CSV.length() -1; i++) {
                    if (CSV.charAt(i) == '\n' && CSV.charAt(i + 1) == '\n') {
                        CSV = CSV.substring(0, i) + CSV.substring(i + 1, CSV.length());
                        i--;
                    }
                }
                
            }
            // Add rows data
            rows = -1;
            // Each data line fills results[rows] from left to right, one trimmed cell per '|'; as
            // in the header, text after the last '|' is dropped.
            do {
                rows++;
                indexRow = CSV.indexOf('\n');
                if (indexRow != -1) {
                    // Extract current row
                    row = CSV.substring(0, indexRow).trim();
                    CSV = CSV.substring(indexRow + 1);
                    cols = -1;
                    indexCell = 0;
                    // Cut data into cells
                    do {
                        cols++;
                        indexCell = row.indexOf('|');
                        indexQuote = row.indexOf("\\|");
                        if (indexCell != -1) {
                            // Skip escaped split chars inside the cell
                            while (indexQuote > 0 && indexQuote < indexCell) {
                                indexCell = row.indexOf('|', indexQuote + 2);
                                indexQuote = row.indexOf("\\|", indexQuote + 2);
                            }
                            cell = row.substring(0, indexCell).trim();
                            row = row.substring(indexCell + 1);
                            results[rows][cols] = cell;
                        }
                    } while (indexCell != -1);
                }
            } while (indexRow != -1);
        }
        return results;
    }

    /**
     * Returns a new Vector holding the same element references in the same order; inserting at
     * index i into a list of size i is an append. The elements themselves are shared, not cloned.
     */
    public static Vector copyVector(Vector src) {
        Vector tar = new Vector();
        for (int i = 0; i < src.size(); i++) {
            tar.insertElementAt(src.elementAt(i), i);
        }
        return tar;
    }
}
