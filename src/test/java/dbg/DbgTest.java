package dbg;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.netease.bookparser.*;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.bookparser.book.core.xml.*;
import java.io.File;
@RunWith(RobolectricTestRunner.class)
public class DbgTest {
  @Test public void t() throws Exception {
    BookParser.init(RuntimeEnvironment.getApplication());
    File f = com.netease.bookparser.BookParserTest.writeEpub(File.createTempFile("xbook", ".epub"));
    NEFile plugin = NEFile.createFileByPath(f.getPath());
    System.out.println("children " + plugin.children().size() + " archive " + plugin.isArchive());
    for (NEFile c : plugin.children()) System.out.println(" " + c.getPath() + " ext=" + c.getExtension());
    NEFile opf = NEFile.createFileByPath(f.getPath() + ":OEBPS/content.opf");
    boolean ok = NEXMLProcessor.read(new NEXMLReaderAdapter() {
      public boolean processNamespaces() { return true; }
      public void namespaceMapChangedHandler(java.util.Map<String,String> m) { System.out.println("ns " + m); }
      public boolean startElementHandler(String t, NEStringMap a) { System.out.println("start " + t); return false; }
      public void characterDataHandler(char[] c, int s, int l, boolean b) { System.out.println("text " + new String(c, s, l)); }
    }, opf, 512);
    System.out.println("ok " + ok);
    org.xmlpull.v1.XmlPullParser pp = android.util.Xml.newPullParser();
    System.out.println("parser " + pp.getClass());
    try { pp.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true); } catch (Exception e) { System.out.println("relaxed " + e); }
    pp.setInput(opf.getInputStream(), null);
    try { pp.defineEntityReplacementText("nbsp", "\u00a0"); } catch (Exception e) { System.out.println("entity " + e); }
    for (int ev = pp.getEventType(); ev != 1; ev = pp.next()) System.out.println("ev " + ev + " " + pp.getName());
  }
}
