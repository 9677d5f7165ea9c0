/*
 * Holds one page of report result rows and a record count.
 */
package com.talrarex.util.reports;

import com.talrarex.util.ReportResult;

import java.util.ArrayList;

public record ReportResults(ArrayList<ReportResult> result, int records) {
}
