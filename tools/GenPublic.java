/*
 * Reads each R.java file first, turning every field of a nested class into a type/name key with
 * its value as an eight-digit hex string. It then collects the names RES_DIR defines, taken from
 * file names outside values folders and from element names inside values XML. R.id names that res/
 * never defines are declared in ids.xml and then counted as defined. public.xml pairs every
 * defined name with its R.java id. Tree-based collections keep both files sorted by type/name, so
 * reruns give identical output.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Build step: pins every resource that res/ defines to the id that the committed R.java files give it.
 * Usage: java tools/GenPublic.java RES_DIR OUT_VALUES_DIR R.java...
 * Writes OUT_VALUES_DIR/public.xml, and ids.xml declaring each R.id name so that aapt accepts it as public.
 */
public class GenPublic {
    public static void main(String[] args) throws IOException {
        Path res = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        Map<String, String> ids = new TreeMap<>();
        Pattern cls = Pattern.compile("class (\\w+)\\s*\\{");
        Pattern field = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)");
        for (int i = 2; i < args.length; i++) {
            String type = null;
            for (String line : Files.readAllLines(Paths.get(args[i]))) {
                Matcher c = cls.matcher(line);
                // Skipping the outer class R makes type the nested class name, such as id or
                // string; fields seen before the first nested class of a file are dropped because
                // type starts each file as null.
                if (c.find() && !c.group(1).equals("R")) type = c.group(1);
                Matcher f = field.matcher(line);
                // Long.decode takes hex or decimal, so 0x7f010000 and 2130771968 both become
                // "0x7f010000"; a later R.java with the same key overwrites the earlier id.
                if (f.find() && type != null)
                    ids.put(type + "/" + f.group(1), String.format("0x%08x", Long.decode(f.group(2))));
            }
        }
        Set<String> defined = new TreeSet<>();
        Pattern value = Pattern.compile("<(string|color|dimen|style|integer|bool|string-array|integer-array|array|item|declare-styleable)\\b([^>]*)>");
        Pattern name = Pattern.compile("name=\"([^\"]+)\"");
        Pattern itemType = Pattern.compile("type=\"([^\"]+)\"");
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : dirs.sorted().collect(Collectors.toList())) {
                // Qualifiers after the first dash are dropped, so drawable-hdpi gives drawable and
                // values-zh gives values.
                String type = dir.getFileName().toString().split("-")[0];
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path file : files.sorted().collect(Collectors.toList())) {
                        String fn = file.getFileName().toString();
                        if (!type.equals("values")) {
                            // The name ends at the first dot, so ic_back.9.png counts as
                            // drawable/ic_back.
                            defined.add(type + "/" + fn.substring(0, fn.indexOf('.') < 0 ? fn.length() : fn.indexOf('.')));
                            continue;
                        }
                        // These are the names this tool writes, so output placed inside res/ is
                        // not read back as input on a rerun.
                        if (fn.equals("public.xml") || fn.equals("ids.xml")) continue;
                        Matcher m = value.matcher(Files.readString(file));
                        while (m.find()) {
                            Matcher n = name.matcher(m.group(2));
                            if (!n.find()) continue;
                            String t = m.group(1);
                            if (t.equals("item")) {
                                Matcher it = itemType.matcher(m.group(2));
                                if (!it.find()) continue;
                                t = it.group(1);
                            }
                            // string-array, integer-array and array all land in R.array, so they
                            // share the type array.
                            if (t.endsWith("array")) t = "array";
                            if (t.equals("declare-styleable")) continue;
                            // R.java turns dots into underscores, so AppTheme.Dark must be stored
                            // as AppTheme_Dark to match its key.
                            defined.add(t + "/" + n.group(1).replace('.', '_'));
                        }
                    }
                }
            }
        }
        StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String key : ids.keySet()) {
            // Adding the key to defined is what lets this id reach public.xml below, since aapt
            // would not otherwise know the name.
            if (key.startsWith("id/") && !defined.contains(key)) {
                idXml.append("    <item type=\"id\" name=\"").append(key.substring(3)).append("\"/>\n");
                defined.add(key);
            }
        }
        idXml.append("</resources>\n");
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String key : defined) {
            String id = ids.get(key);
            // A defined resource that no R.java lists gets no public entry, and R.java fields
            // without a resource, other than ids, are left out too.
            if (id == null) continue;
            String[] tn = key.split("/");
            pub.append("    <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1])
               .append("\" id=\"").append(id).append("\"/>\n");
        }
        pub.append("</resources>\n");
        Files.createDirectories(out);
        Files.writeString(out.resolve("ids.xml"), idXml);
        Files.writeString(out.resolve("public.xml"), pub);
    }
}
