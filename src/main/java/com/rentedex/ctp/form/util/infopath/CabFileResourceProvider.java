package com.rentedex.ctp.form.util.infopath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Serves the files of a form template packed as a Microsoft cabinet (the InfoPath xsn). The
 * cabinet is read whole when the provider is made; folders stored plain or MSZIP-compressed are
 * unpacked, other compressions give an IllegalArgumentException.
 */
public class CabFileResourceProvider implements IFormResoureProvider {

    private static final int FLAG_PREV_CABINET = 0x0001;
    private static final int FLAG_NEXT_CABINET = 0x0002;
    private static final int FLAG_RESERVE_PRESENT = 0x0004;
    private static final int COMPRESS_NONE = 0;
    private static final int COMPRESS_MSZIP = 1;
    private static final int WINDOW = 32 * 1024;

    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    public CabFileResourceProvider(InputStream in) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            parse(ByteBuffer.wrap(bos.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read the form template", e);
        } catch (DataFormatException e) {
            throw new IllegalArgumentException("form template is not a valid cabinet", e);
        }
    }

    private void parse(ByteBuffer b) throws DataFormatException {
        if (b.remaining() < 36 || b.getInt(0) != 0x4643534D) { // "MSCF"
            throw new IllegalArgumentException("form template is not a cabinet");
        }
        int coffFiles = b.getInt(16);
        int cFolders = b.getShort(26) & 0xFFFF;
        int cFiles = b.getShort(28) & 0xFFFF;
        int flags = b.getShort(30) & 0xFFFF;
        b.position(36);
        int cbFolderReserve = 0;
        int cbDataReserve = 0;
        if ((flags & FLAG_RESERVE_PRESENT) != 0) {
            int cbHeaderReserve = b.getShort() & 0xFFFF;
            cbFolderReserve = b.get() & 0xFF;
            cbDataReserve = b.get() & 0xFF;
            b.position(b.position() + cbHeaderReserve);
        }
        if ((flags & FLAG_PREV_CABINET) != 0) {
            readString(b);
            readString(b);
        }
        if ((flags & FLAG_NEXT_CABINET) != 0) {
            readString(b);
            readString(b);
        }
        List<byte[]> folders = new ArrayList<byte[]>();
        for (int i = 0; i < cFolders; i++) {
            int coffCabStart = b.getInt();
            int cCFData = b.getShort() & 0xFFFF;
            int typeCompress = b.getShort() & 0x000F;
            b.position(b.position() + cbFolderReserve);
            int next = b.position();
            folders.add(readFolder(b, coffCabStart, cCFData, typeCompress, cbDataReserve));
            b.position(next);
        }
        b.position(coffFiles);
        for (int i = 0; i < cFiles; i++) {
            int cbFile = b.getInt();
            int uoffFolderStart = b.getInt();
            int iFolder = b.getShort() & 0xFFFF;
            b.position(b.position() + 6); // date, time, attribs
            String name = readString(b);
            if (iFolder >= folders.size()) {
                continue; // continued from or into another cabinet
            }
            byte[] folder = folders.get(iFolder);
            byte[] data = new byte[cbFile];
            System.arraycopy(folder, uoffFolderStart, data, 0, cbFile);
            files.put(name, data);
        }
    }

    private byte[] readFolder(ByteBuffer b, int offset, int blocks, int typeCompress, int cbDataReserve)
            throws DataFormatException {
        if (typeCompress != COMPRESS_NONE && typeCompress != COMPRESS_MSZIP) {
            throw new IllegalArgumentException("unsupported cabinet compression " + typeCompress);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.position(offset);
        for (int i = 0; i < blocks; i++) {
            b.getInt(); // checksum
            int cbData = b.getShort() & 0xFFFF;
            int cbUncomp = b.getShort() & 0xFFFF;
            b.position(b.position() + cbDataReserve);
            byte[] data = new byte[cbData];
            b.get(data);
            if (typeCompress == COMPRESS_NONE) {
                out.write(data, 0, data.length);
                continue;
            }
            if (cbData < 2 || data[0] != 'C' || data[1] != 'K') {
                throw new DataFormatException("MSZIP block without signature");
            }
            Inflater inflater = new Inflater(true);
            byte[] done = out.toByteArray();
            if (done.length > 0) {
                int len = Math.min(WINDOW, done.length);
                inflater.setDictionary(done, done.length - len, len);
            }
            inflater.setInput(data, 2, cbData - 2);
            byte[] block = new byte[cbUncomp];
            int got = 0;
            while (got < cbUncomp && !inflater.finished()) {
                int n = inflater.inflate(block, got, cbUncomp - got);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                got += n;
            }
            inflater.end();
            out.write(block, 0, got);
        }
        return out.toByteArray();
    }

    private static String readString(ByteBuffer b) {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        byte c;
        while ((c = b.get()) != 0) {
            s.write(c);
        }
        return new String(s.toByteArray(), Charset.forName("UTF-8"));
    }

    /** The file's text: UTF-16 when it starts with a UTF-16 byte order mark, else UTF-8. */
    private static String toText(byte[] data) {
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            return new String(data, 2, data.length - 2, Charset.forName("UTF-16LE"));
        }
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            return new String(data, 2, data.length - 2, Charset.forName("UTF-16BE"));
        }
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return new String(data, 3, data.length - 3, Charset.forName("UTF-8"));
        }
        return new String(data, Charset.forName("UTF-8"));
    }

    private byte[] find(String name) {
        if (name == null) {
            return null;
        }
        byte[] data = files.get(name);
        if (data == null) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
        }
        return data;
    }

    @Override
    public String loadResource(String aResourceName) {
        byte[] data = find(aResourceName);
        return data == null ? null : toText(data);
    }

    @Override
    public byte[] loadResourcetoByte(String aResourceName) {
        return find(aResourceName);
    }

    @Override
    public List<IResourceInfo> getResourceList() {
        List<IResourceInfo> list = new ArrayList<IResourceInfo>();
        for (final Map.Entry<String, byte[]> e : files.entrySet()) {
            list.add(new IResourceInfo() {
                @Override
                public String getResourceName() {
                    return e.getKey();
                }

                @Override
                public String getResourceInfo() {
                    return toText(e.getValue());
                }
            });
        }
        return list;
    }
}
