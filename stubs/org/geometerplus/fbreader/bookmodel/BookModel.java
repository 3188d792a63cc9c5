// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): an EPUB read as
// plain text. The zip's OPF spine gives the chapters in order; each XHTML file is stripped to its
// paragraphs, and its first heading (or title) names the chapter.
package org.geometerplus.fbreader.bookmodel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.text.model.ZLTextPlainModel;

/**
 * In this stub an EPUB becomes one flat list of plain-text paragraphs, read only through the zip's
 * container and OPF spine, and all styles, images and links are dropped. FBReader itself reads
 * many formats through its plugins and keeps that markup in its text model.
 */
public class BookModel {
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
    private static final Pattern ENTITY = Pattern.compile("&(#[xX]?[0-9a-fA-F]+|\\w+);");

    public final Book Book;
    public final ZLTextPlainModel TextModel;
    public final TOCTree TOCTree = new TOCTree();

    private BookModel(Book book, List<String> paragraphs) {
        Book = book;
        TextModel = new ZLTextPlainModel(paragraphs);
    }

    public static BookModel load(Book book) throws IOException {
        try (ZipFile zip = new ZipFile(book.getPath())) {
            final String opfPath = tags(read(zip, "META-INF/container.xml"), "rootfile").get(0).get("full-path");
            final String opf = read(zip, opfPath);
            final String base = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
            final Map<String, String> hrefs = new HashMap<>();
            for (Map<String, String> item : tags(opf, "item")) {
                hrefs.put(item.get("id"), item.get("href"));
            }
            final List<String> paragraphs = new ArrayList<>();
            final BookModel model = new BookModel(book, paragraphs);
            for (Map<String, String> itemref : tags(opf, "itemref")) {
                final String href = URLDecoder.decode(hrefs.get(itemref.get("idref")).replace("+", "%2B"), "UTF-8");
                final String html = read(zip, base + href.replaceAll("#.*", ""));
                final int first = paragraphs.size();
                for (String line : text(html.replaceAll("(?is)<head\\b.*?</head>|<script\\b.*?</script>|<style\\b.*?</style>", "")
                        .replaceAll("\\s+", " ")
                        .replaceAll("(?i)<br\\b[^>]*>|</?(p|div|h[1-6]|li|tr|blockquote|section)\\b[^>]*>", "\n")).split("\n")) {
                    if (!line.trim().isEmpty()) {
                        paragraphs.add(line.trim());
                    }
                }
                if (paragraphs.size() > first) {
                    // Each spine file that yields any text gives one top-level entry here, named
                    // by its first heading. FBReader builds its table of contents from the book's
                    // NCX navigation instead, so its entries can nest and need not match the
                    // files.
                    new TOCTree(model.TOCTree, title(html, href), first);
                }
            }
            return model;
        }
    }

    /** The chapter's first heading, else its title, else its file name. */
    private static String title(String html, String href) {
        for (String tag : new String[] { "h[1-3]", "title" }) {
            final Matcher heading = Pattern.compile("(?is)<(" + tag + ")\\b[^>]*>(.*?)</\\1>").matcher(html);
            if (heading.find() && !text(heading.group(2)).trim().isEmpty()) {
                return text(heading.group(2).replaceAll("\\s+", " ")).trim();
            }
        }
        return href;
    }

    private static String read(ZipFile zip, String name) throws IOException {
        final ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("No " + name + " in " + zip.getName());
        }
        try (InputStream in = zip.getInputStream(entry)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The attributes of each tag of the name (with any prefix), in order. */
    private static List<Map<String, String>> tags(String xml, String name) {
        final List<Map<String, String>> tags = new ArrayList<>();
        final Matcher tag = Pattern.compile("<(?:\\w+:)?" + name + "\\b([^>]*)>").matcher(xml);
        while (tag.find()) {
            final Map<String, String> attributes = new HashMap<>();
            final Matcher attribute = ATTRIBUTE.matcher(tag.group(1));
            while (attribute.find()) {
                attributes.put(attribute.group(1), attribute.group(2) != null ? attribute.group(2) : attribute.group(3));
            }
            tags.add(attributes);
        }
        return tags;
    }

    /** Markup dropped and entities decoded; runs of spaces made one. */
    private static String text(String html) {
        final Matcher entity = ENTITY.matcher(html.replaceAll("<[^>]*>", ""));
        final StringBuffer text = new StringBuffer();
        while (entity.find()) {
            final String name = entity.group(1);
            final String value;
            if (name.startsWith("#")) {
                final boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
                value = new String(Character.toChars(Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10)));
            } else {
                value = ENTITIES.getOrDefault(name, entity.group());
            }
            entity.appendReplacement(text, Matcher.quoteReplacement(value));
        }
        entity.appendTail(text);
        return text.toString().replace('\u00a0', ' ').replaceAll(" {2,}", " ");
    }

    private static final Map<String, String> ENTITIES = new HashMap<>();

    static {
        ENTITIES.put("amp", "&");
        ENTITIES.put("lt", "<");
        ENTITIES.put("gt", ">");
        ENTITIES.put("quot", "\"");
        ENTITIES.put("apos", "'");
        ENTITIES.put("nbsp", " ");
    }
}
