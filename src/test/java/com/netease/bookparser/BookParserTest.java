package com.netease.bookparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.parser.BookExtType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The parsers read books that the tests write: EPUB, TXT in UTF-8 and UTF-16, HTML. */
@RunWith(RobolectricTestRunner.class)
public class BookParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        BookParser.init(RuntimeEnvironment.getApplication());
    }

    /** A two-chapter EPUB with an NCX table of contents. */
    public static File writeEpub(File file) throws Exception {
        return writeEpub(file, chapter("The Sea", "All rivers end in the sea.", "The sea is salt."));
    }

    static File writeEpub(File file, String second) throws Exception {
        return writeEpub(file, second, "");
    }

    static File writeEpub(File file, String second, String metadata) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Two Rivers</dc:title>"
                    + "<dc:creator>Ann Writer</dc:creator>" + metadata + "</metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                    + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>The Spring</text></navLabel>"
                    + "<content src=\"text/ch1.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>The Sea</text></navLabel>"
                    + "<content src=\"text/ch2.xhtml\"/></navPoint></navMap></ncx>");
            put(zip, "OEBPS/text/ch1.xhtml", chapter("The Spring", "Water rises from the stones.", "It runs down the hill."));
            put(zip, "OEBPS/text/ch2.xhtml", second);
        }
        return file;
    }

    private static String chapter(String title, String p1, String p2) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + p1 + "</p>\n  <p>" + p2 + "</p></body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    static String text(PrisTextChapter chapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chapter.getParagraphCount(); i++) {
            sb.append(chapter.getParagraph(i).getPlainText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void epubGivesChaptersContentsAndText() throws Exception {
        File epub = writeEpub(folder.newFile("rivers.epub"));
        IParser parser = BookParser.getFourthParser();
        assertTrue(parser.canParse(MimeType.EPUB, MimeType.EPUB, BookExtType.EPUB));
        assertTrue(parser.open(epub.getPath(), null, "rivers", false, false, false));

        assertEquals("Two Rivers", parser.getBook().getTitle());
        List<NavPoint> spine = parser.getSpinePoints();
        assertEquals(2, spine.size());
        List<NavPoint> toc = parser.getNavPoints();
        assertEquals(2, toc.size());
        assertEquals("The Spring", toc.get(0).title);
        assertEquals("The Sea", toc.get(1).title);
        assertEquals("text/ch2.xhtml", toc.get(1).href);

        PrisTextChapter second = parser.loadChapter(spine.get(1), null, null);
        String text = text(second);
        assertTrue(text, text.contains("All rivers end in the sea."));
        assertTrue(text, text.contains("The sea is salt."));
        assertFalse(text, text.contains("Water rises"));
        // the heading is a paragraph of its own, the kind of h1
        assertEquals(31, second.getParagraph(0).getKind());
        assertEquals("The Sea", second.getParagraph(0).getPlainText());
    }

    @Test
    public void epubListItemKeepsItsLinkBeforeANestedList() throws Exception {
        File epub = writeEpub(folder.newFile("parts.epub"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Parts</title></head><body>"
                + "<ol><li><a href=\"ch1.xhtml\">Part one</a><ol><li>The Spring</li></ol></li></ol></body></html>");
        IParser parser = BookParser.getFourthParser();
        assertTrue(parser.open(epub.getPath(), null, "parts", false, false, false));
        String text = text(parser.loadChapter(parser.getSpinePoints().get(1), null, null));
        assertTrue(text, text.contains("Part one"));
        assertTrue(text, text.contains("The Spring"));
    }

    @Test
    public void epubKeepsItsDescription() throws Exception {
        File epub = writeEpub(folder.newFile("described.epub"), chapter("The Sea", "All rivers end in the sea.", "The sea is salt."),
                "<dc:description>Two rivers meet the sea.</dc:description>");
        IParser parser = BookParser.getFourthParser();
        assertTrue(parser.open(epub.getPath(), null, "described", false, false, false));
        assertEquals("Two rivers meet the sea.", parser.getBook().getSummary());
    }

    @Test
    public void damagedEpubHasNoChapters() throws Exception {
        File damaged = folder.newFile("damaged.epub");
        try (FileOutputStream out = new FileOutputStream(damaged)) {
            out.write("PK\u0003\u0004 this is not a zip archive".getBytes(StandardCharsets.ISO_8859_1));
        }
        IParser parser = BookParser.getFourthParser();
        parser.open(damaged.getPath(), null, "damaged", false, false, false);
        assertEquals(0, parser.getNavPointCount());
        assertNull(parser.getNavPoint(0));
        assertNull(parser.loadChapter(null, null, null));
    }

    private File writeTxt(String name, String text, java.nio.charset.Charset charset, byte[] bom) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bom);
            out.write(text.getBytes(charset));
        }
        return file;
    }

    private static final String NOVEL = "第一章 春\n春水初生，春林初盛。\n第二章 夏\n夏日的河水很暖。\n";

    private void assertTxtChapters(File file, String dsn) {
        IParser parser = BookParser.getFifthParser();
        assertTrue(parser.canParse(MimeType.TEXT, MimeType.DEFAULT, "txt"));
        assertTrue(parser.open(file.getPath(), null, dsn, false, false, false));
        List<NavPoint> toc = parser.getNavPoints();
        assertEquals(2, toc.size());
        assertEquals("第一章 春", toc.get(0).title);
        assertEquals("第二章 夏", toc.get(1).title);
        for (int open = 0; open < 2; open++) {   // the second open reads the chapters from the cache
            parser = BookParser.getFifthParser();
            assertTrue(parser.open(file.getPath(), null, dsn, false, false, false));
            PrisTextChapter chapter = parser.loadChapter(parser.getSpinePoints().get(0), null, null);
            String text = text(chapter);
            assertTrue(text, text.contains("春水初生，春林初盛。"));
            assertTrue(text, text.contains("夏日的河水很暖。"));
        }
    }

    @Test
    public void txtInUtf8() throws Exception {
        assertTxtChapters(writeTxt("novel8.txt", NOVEL, StandardCharsets.UTF_8, new byte[0]), "novel8");
    }

    @Test
    public void txtInUtf16() throws Exception {
        assertTxtChapters(writeTxt("novel16.txt", NOVEL, StandardCharsets.UTF_16LE, new byte[]{(byte) 0xFF, (byte) 0xFE}), "novel16");
    }

    @Test
    public void emptyTxtHasNoChapters() throws Exception {
        File empty = folder.newFile("empty.txt");
        IParser parser = BookParser.getFifthParser();
        parser.open(empty.getPath(), null, "empty", false, false, false);
        assertEquals(0, parser.getNavPoints().size());
        List<NavPoint> spine = parser.getSpinePoints();
        assertTrue(spine == null || spine.isEmpty());
    }

    @Test
    public void htmlGivesItsParagraphs() throws Exception {
        File html = folder.newFile("page.html");
        try (FileOutputStream out = new FileOutputStream(html)) {
            out.write(("<html><head><title>A Walk &amp; a Talk</title></head><body><h2>Morning</h2>"
                    + "<p>We left at dawn.</p><p>The road was empty.</p><script>var x = 1;</script>"
                    + "<p>Fish &amp; chips, 3 &lt; 4, &#x6625;&#22825;</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        IParser parser = BookParser.getSeventhParser();
        assertTrue(parser.canParse(MimeType.HTML, MimeType.DEFAULT, "html"));
        assertTrue(parser.open(html.getPath(), null, "walk", false, false, false));
        PrisTextChapter chapter = parser.loadChapter(parser.getSpinePoints().get(0), null, null);
        assertNotNull(chapter);
        assertEquals("A Walk & a Talk", parser.getBook().getTitle());
        String text = text(chapter);
        assertTrue(text, text.contains("We left at dawn."));
        assertTrue(text, text.contains("The road was empty."));
        assertFalse(text, text.contains("var x"));
        assertTrue(text, text.contains("Fish & chips, 3 < 4, 春天"));
    }

    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /** A UMD function block: mark, type, flag, length, content; then its data blocks. */
    private static void umdBlock(ByteArrayOutputStream out, int type, byte[] content, byte[]... data) throws Exception {
        out.write(new byte[]{0x23, (byte) type, 0, 1, (byte) (content.length + 5)});
        out.write(content);
        for (byte[] d : data) {
            out.write(0x24);
            out.write(le(0));
            out.write(le(d.length + 9));
            out.write(d);
        }
    }

    @Test
    public void umdChapterKeepsItsLastParagraph() throws Exception {
        byte[] text = "Spring\u2029Water rises.\u2029It runs down the hill.".getBytes(StandardCharsets.UTF_16LE);
        byte[] title = "Spring".getBytes(StandardCharsets.UTF_16LE);
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        byte[] packed = new byte[1024];
        packed = Arrays.copyOf(packed, deflater.deflate(packed));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, (byte) 0x9B, (byte) 0x9A, (byte) 0xDE});
        umdBlock(out, 0x01, new byte[]{1});                 // a text book
        umdBlock(out, 0x0B, le(text.length));               // the text's length
        umdBlock(out, 0x83, le(0), le(0));                  // one chapter, at offset 0
        byte[] titles = new byte[title.length + 1];
        titles[0] = (byte) title.length;
        System.arraycopy(title, 0, titles, 1, title.length);
        umdBlock(out, 0x84, le(0), titles, packed);         // its title, then the packed text
        umdBlock(out, 0x0C, le(out.size() + 9));            // the trailer: the file's length
        File umd = folder.newFile("spring.umd");
        try (FileOutputStream file = new FileOutputStream(umd)) {
            out.writeTo(file);
        }
        IParser parser = BookParser.getSixthParser();
        assertTrue(parser.canParse(MimeType.UMD, MimeType.DEFAULT, "umd"));
        assertTrue(parser.open(umd.getPath(), null, "spring", false, false, false));
        assertEquals("Spring", parser.getNavPoints().get(0).title);
        String chapter = text(parser.loadChapter(parser.getSpinePoints().get(0), null, null));
        assertTrue(chapter, chapter.contains("Water rises."));
        assertTrue(chapter, chapter.contains("It runs down the hill."));
    }
}
