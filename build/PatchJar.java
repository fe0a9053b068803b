/*
 * Copies a jar entry by entry, rewriting the relocated package name inside each class file and
 * passing every other entry through unchanged. main streams entries from args[0] to args[1]. patch
 * parses just enough of the class format to reach the UTF-8 constants, rewrites their text, and
 * copies the rest of the class byte for byte. Only the text of UTF-8 entries changes, so the
 * constant count and every index into the pool stay valid.
 */
import java.io.*;
import java.util.zip.*;

/**
 * The served kotlin-android-extensions jar is built for kotlin-compiler-embeddable, which relocates
 * com.intellij under org.jetbrains.kotlin. kotlin-maven-plugin runs the plain compiler, so this
 * rewrites that package name back in every class file's constant pool.
 */
public class PatchJar {
    static final String[][] NAMES = {{"org/jetbrains/kotlin/com/intellij", "com/intellij"},
            {"org.jetbrains.kotlin.com.intellij", "com.intellij"}};

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                // Only the name is copied, so ZipOutputStream deflates the entry and computes its
                // size and CRC from the bytes written, which differ from the source's for a
                // patched class.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(entry.getName().endsWith(".class") ? patch(bytes) : bytes);
            }
        }
    }

    static byte[] patch(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // Magic, minor and major version: eight bytes, copied as one long.
        out.writeLong(in.readLong());
        // constant_pool_count is one more than the number of entries and index 0 is unused, hence
        // the loop from 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the class format's modified UTF-8 with a two-byte
                    // length prefix, so a shortened string is written with its new length.
                    String text = in.readUTF();
                    for (String[] name : NAMES) text = text.replace(name[0], name[1]);
                    out.writeUTF(text);
                    break;
                // Long and Double take two pool slots, so i also skips the next index.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // The remaining tags (3, 4, 9 to 12, 17, 18) each carry four bytes.
                default: out.writeInt(in.readInt());
            }
        }
        // Everything after the pool refers to it only by index, so it is copied unchanged.
        in.transferTo(out);
        return buffer.toByteArray();
    }
}
