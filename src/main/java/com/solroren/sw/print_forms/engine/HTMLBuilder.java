/*
 * Turns paginated Line lists, or an error message, into one HTML page whose text sits in a single
 * preformatted block styled with a monospaced web font. buildHTML writes each page's lines with
 * explicit breaks and puts page-break divs between pages and at boundaries between boxed regions.
 * It then swaps box-drawing characters for ASCII and turns repeated u, b and i opening tags into
 * open/close pairs.
 */
package com.solroren.sw.print_forms.engine;

import java.util.ArrayList;
import java.util.List;

public class HTMLBuilder {

    /**
     * The error text is inserted as given, between single quotes, inside the same styled pre block
     * that buildHTML uses.
     */
    public String buildErrorHTML(String error) {
        return "<!DOCTYPE html>" + "<html>" + "<head>"
                + "<link href='https://fonts.googleapis.com/css?family=Roboto Mono' rel='stylesheet'>"
                + "<meta charset=\"utf-8\">" + "<style>" + "div {" + "line-height: 1;"
                + "letter-spacing: 0px;" + "}"
                + ".preview {font-family: 'Roboto Mono'; font-style: normal; font-size: 90%;}"
                + ".pagebreak { page-break-before: always; }" + "</style>" + "</head>" + "<body>"
                + "<div>" + "<pre class = \"preview\">" + "'" + error + "'</pre>" + "</div>"
                + "</body>" + "</html>";
    }

    public String buildHTML(List<ArrayList<Line>> arPages) {

        StringBuilder buildHTML = new StringBuilder();
        buildHTML.append("<!DOCTYPE html>");
        buildHTML.append("<html>");
        buildHTML.append("<head>");
        buildHTML.append(
                "<link href='https://fonts.googleapis.com/css?family=Roboto Mono' rel='stylesheet'>");
        buildHTML.append("<meta charset=\"utf-8\">");
        buildHTML.append("<style>");
        buildHTML.append("div {");
        buildHTML.append("line-height: 1;");
        buildHTML.append("letter-spacing: 0px;");
        buildHTML.append("}");
        buildHTML.append(
                ".preview {font-family: 'Roboto Mono'; font-style: normal; font-size: 90%;}");
        buildHTML.append(".pagebreak { page-break-before: always; }");
        buildHTML.append("</style>");
        buildHTML.append("</head>");
        buildHTML.append("<body>");
        buildHTML.append("<div>");
        buildHTML.append("<pre class = \"preview\">");
        for (int i = 0; i < arPages.size(); i++) {
            for (int j = 0; j < arPages.get(i).size(); j++) {

                // A Line with text is written followed by a break. A null text, as from the
                // type-only Line constructor, becomes a blank line or a page break.
                if (arPages.get(i).get(j).line != null) {
                    buildHTML.append(arPages.get(i).get(j).line + "  <br>");
                } else {
                    // A page break replaces the blank line only strictly inside a page, between a
                    // line containing a bottom-left corner and one containing a top-left corner,
                    // e.g. one box ending and the next starting. The bounds check keeps j-1 and
                    // j+1 in range.
                    if (j != 0 && j + 1 < arPages.get(i).size()) {
                        if (arPages.get(i).get(j - 1).line != null &&
                                arPages.get(i).get(j - 1).line.contains("└─") &&
                                arPages.get(i).get(j + 1).line != null &&
                                arPages.get(i).get(j + 1).line.contains("┌─")) {

                            buildHTML.append("<div class=\"pagebreak\"></div>");
                        } else
                            buildHTML.append("<br>");

                    } else
                        buildHTML.append("<br>");
                }
            }
            // Every page except the last is followed by a forced page break.
            if (i != arPages.size() - 1) {

                buildHTML.append("<div class=\"pagebreak\"></div>");
            }
        }

        buildHTML.append("</pre>");
        buildHTML.append("</div>");
        buildHTML.append("</body>");
        buildHTML.append("</html>");

        // Box-drawing characters are mapped to +, - and |, so borders come out as plain ASCII
        // before the tags are paired.
        return replaceSecondTag(buildHTML.toString().replaceAll("┌", "+").replaceAll("┐", "+")
                .replaceAll("└", "+").replaceAll("┘", "+").replaceAll("│", "|")
                .replaceAll("─", "-").replaceAll("┬", "-").replaceAll("┴", "-")
                .replaceAll("┼", "|").replaceAll("├", "|").replaceAll("┤", "|"));
    }

    private String replaceSecondTag(String html) {
        html = replaceSecondTag(html, "u");
        html = replaceSecondTag(html, "b");
        html = replaceSecondTag(html, "i");

        return html;
    }

    // Every second occurrence of the opening tag is turned into the closing tag
    private String replaceSecondTag(String html, String tag) {
        String startTag = "<" + tag + ">";
        String endTag = "</" + tag + ">";

        int startIndex = html.indexOf(startTag);
        int counter = 0;

        while (startIndex != -1) {
            // startIndex is advanced here so the next search starts past this tag; startIndex - 1
            // below is the tag's own position. Example: "<b>a<b>c" keeps the first <b> and turns
            // the second into </b>, giving "<b>a</b>c".
            String subHtml = html.substring(startIndex++);

            if (counter++ != 0) {
                subHtml = subHtml.replaceFirst(startTag, endTag);
                html = html.substring(0, startIndex - 1) + subHtml;
                counter = 0;
            }
            startIndex = html.indexOf(startTag, startIndex);
        }

        return html;
    }
}
