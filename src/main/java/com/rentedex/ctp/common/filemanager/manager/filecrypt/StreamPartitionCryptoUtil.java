/*
 * Encrypts a stream as a sequence of framed partitions and reads such frames back for decryption
 * or other per-partition handling. On the write side, PartitionEncryptInputStreamIterator cuts the
 * input into partitions of a configured size. The caller's encryptHandler turns each partition
 * into ciphertext, which is written as a text header holding its byte length followed by those
 * bytes. On the read side, PartitionDecryptInputStreamIterator parses the headers to hand back one
 * ciphertext partition at a time, and passes through as raw chunks any data that does not start
 * with a header. Partition sizes come from a properties file that a scheduled task reloads into
 * shared static state with five minutes between runs; before the first load, and for missing or
 * bad values, built-in defaults apply.
 */
package com.rentedex.ctp.common.filemanager.manager.filecrypt;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;
import com.rentedex.ctp.util.concurrent.ThreadGroupEnum;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class StreamPartitionCryptoUtil {

    private static Log log = CtpLogFactory.getLog(StreamPartitionCryptoUtil.class);

    /**
     * Header prefix; decryption recognises a frame by reading exactly this many bytes from the
     * stream and comparing them against it.
     */
    private static final String PARTITION_SPLITTER_BEGIN = "$*P";
    /**
     * Header terminator; the decimal length sits between the prefix and this marker.
     */
    private static final String PARTITION_SPLITTER_END = "*$";

    //读取上传文件单次分段长度
    private static String                      ENC_FILE_PART                   = "fileUpload.crypto.partition.partitionSize";
    //读取上传文件Buffer默认大小
    private static String                      UPLOAD_CRYPTO_PARTITION         = "fileUpload.crypto.partition.bufferSize";
    //默认加密分段长度，为了防止读取配置失败<2048 * 10 默认20k
    private static int                         DEFAULT_ENC_PART                = 20480;
    //默认上传文件buffer大小
    private static int                         DEFAULT_UPLOAD_CRYPTO           = 8192;
    /**
     * Shared by all callers and replaced wholesale by initProps. It stays null until the first
     * successful load, which makes getProperty return defaults.
     */
    private static Properties props = null;

    private static final ScheduledExecutorService confExecutor = ExecutorServiceFactory
            .getScheduledThreadPool(ThreadGroupEnum.CTP.name());

    static {
        // First load runs 5 seconds after class initialisation. Each reload starts 300 seconds
        // after the previous one finishes, so configuration edits take effect without a restart.
        confExecutor
                .scheduleWithFixedDelay(() -> initProps(),
                        5,
                        300, TimeUnit.SECONDS);
    }

    /**
     * Builds the frame header for one partition, e.g. an encrypted length of 192 gives the text
     * "$*P192*$". Encoding uses the platform default charset, as the parsing side does.
     */
    private static byte[] getPartitionSplitter(int partitionSize) {
        //$*P123*$
        return (PARTITION_SPLITTER_BEGIN + partitionSize + PARTITION_SPLITTER_END).getBytes();
    }

    /**
     * Kept as a list only so getContextSize can take its size as the starting offset.
     */
    private static final List<Byte> PARTITION_SPLITTER_BEGIN_BYTES;

    static {
        PARTITION_SPLITTER_BEGIN_BYTES = new ArrayList<>();
        for (byte b : PARTITION_SPLITTER_BEGIN.getBytes()) {
            PARTITION_SPLITTER_BEGIN_BYTES.add(b);
        }
    }
    /**
     * Used with List.containsAll to detect the end of a header and to strip the terminator from
     * the length text.
     */
    private static final List<Byte> PARTITION_SPLITTER_END_BYTES;

    static {
        PARTITION_SPLITTER_END_BYTES = new ArrayList<>();
        for (byte b : PARTITION_SPLITTER_END.getBytes()) {
            PARTITION_SPLITTER_END_BYTES.add(b);
        }
    }

    /**
     * Reads length bytes from inputStream in partitions, encrypts each with encryptHandler and
     * writes header plus ciphertext to outputStream. If given, signatureHandler sees each
     * plaintext/ciphertext pair; its return value is ignored. The input stream is closed by the
     * iterator once the last partition is read, while outputStream is flushed but left open.
     */
    public static <R> void encryptFilePartition(InputStream inputStream,
                                                long length,
                                                OutputStream outputStream,
                                                Function<byte[], byte[]> encryptHandler,
                                                Function<EncryptContext, R> signatureHandler) throws IOException {
        PartitionEncryptInputStreamIterator partitionEncryptInputStreamIterator = new PartitionEncryptInputStreamIterator(
                inputStream, length);
        int originCounts = 0;
        int encryptCounts = 0;
        long beginTime = System.currentTimeMillis();

        // next() is called before any hasNext() check, so at least one partition is always
        // produced. For length 0 this is a single empty array passed to encryptHandler.
        PartitionIteratorEntity entity = partitionEncryptInputStreamIterator.next();
        byte[] inputByte = entity.bytes;
        log.debug("inputByte bytes:" + inputByte.length);
        originCounts = originCounts + inputByte.length;
        //加密处理
        byte[] encryptedFileBytes = encryptHandler.apply(inputByte);
        encryptCounts = encryptCounts + encryptedFileBytes.length;
        log.debug("encryptedFileBytes bytes:" + encryptedFileBytes.length);
        if (signatureHandler != null) {
            signatureHandler.apply(new EncryptContext(inputByte, encryptedFileBytes));
            log.debug("signatureHandler signature");
        }
        // The header records the ciphertext length, not the plaintext length, because the
        // decrypting side must know how many bytes of stream belong to this frame.
        outputStream.write(getPartitionSplitter(encryptedFileBytes.length));
        outputStream.write(encryptedFileBytes);
        // Flushing after every frame pushes each partition downstream as soon as it is encrypted.
        outputStream.flush();
        log.debug("outputStream flush finish, cost:" + (System.currentTimeMillis() - beginTime));
        while (partitionEncryptInputStreamIterator.hasNext()) {
            beginTime = System.currentTimeMillis();
            entity = partitionEncryptInputStreamIterator.next();
            // An empty partition ends encryption immediately, without writing a frame or the final
            // summary log line.
            if (entity == null || entity.bytes == null || entity.bytes.length == 0) {
                return;
            } else {
                inputByte = entity.bytes;
                log.debug("inputByte bytes:" + inputByte.length);
                originCounts = originCounts + inputByte.length;
                //加密处理
                encryptedFileBytes = encryptHandler.apply(inputByte);
                encryptCounts = encryptCounts + encryptedFileBytes.length;
                log.debug("encryptedFileBytes bytes:" + encryptedFileBytes.length);
                if (signatureHandler != null) {
                    signatureHandler.apply(new EncryptContext(inputByte, encryptedFileBytes));
                    log.debug("signatureHandler signature");
                }
                outputStream.write(getPartitionSplitter(encryptedFileBytes.length));
                outputStream.write(encryptedFileBytes);
                outputStream.flush();
                log.debug("outputStream flush finish, cost:" + (System.currentTimeMillis() - beginTime) + ", originCounts:"
                        + originCounts + ", encryptCounts:" + encryptCounts);

            }
        }
        log.debug("originCounts:" + originCounts + ", encryptCounts:" + encryptCounts);
    }


    /**
     * Splits an encrypted stream back into frames, decrypts each with decryptHandler and writes
     * the plaintext in frame order. decryptHandler gets the whole entity, so it can use
     * availByteCounts as well as the bytes.
     */
    public static void decryptInputStreamPartition(InputStream inputStream,
                                                   long length,
                                                   OutputStream outputStream,
                                                   Function<PartitionIteratorEntity, byte[]> decryptHandler) throws IOException {
        PartitionDecryptInputStreamIterator partitionDecryptInputStreamIterator = new PartitionDecryptInputStreamIterator(inputStream, length);
        int decryptCounts = 0;
        int encryptCounts = 0;
        long beginTime = System.currentTimeMillis();
        long stepBeginTime;
        long startTime = System.currentTimeMillis();
        while (partitionDecryptInputStreamIterator.hasNext()) {
            stepBeginTime = System.currentTimeMillis();
            PartitionIteratorEntity partitionIteratorEntity = partitionDecryptInputStreamIterator.next();
            log.debug("readstream bytes:" + partitionIteratorEntity.bytes.length + ",cost:" + (System.currentTimeMillis() - stepBeginTime));

            stepBeginTime = System.currentTimeMillis();
            encryptCounts += partitionIteratorEntity.bytes.length;
            byte[] decrypt = decryptHandler.apply(partitionIteratorEntity);
            decryptCounts += decrypt.length;
            log.debug("decryptHandler bytes:" + decrypt.length + ", cost:" + (System.currentTimeMillis() - stepBeginTime));

            stepBeginTime = System.currentTimeMillis();
            outputStream.write(decrypt);
            outputStream.flush();
            log.debug("outputStream flush, cost:" + (System.currentTimeMillis() - stepBeginTime));
            // The elapsed time is checked only after a partition has been written, so a single
            // slow partition is not cut short. The whole run fails once it exceeds one hour.
            if (System.currentTimeMillis() - startTime > DECRYPT_TIMEOUT) {
                log.error("decrypt timeout");
                throw new RuntimeException("decrypt timeout");
            }
        }
        log.debug("total cost:" + (System.currentTimeMillis() - beginTime) + ",encryptCounts:" + encryptCounts
                + ",decryptCounts:" + decryptCounts);

    }

    /**
     * Same frame parsing as decryption, but each entity goes unchanged to handler, with no timeout
     * and no output stream.
     */
    public static void iterateInputStreamPartition(InputStream inputStream, long length, Consumer<PartitionIteratorEntity> handler) {
        PartitionDecryptInputStreamIterator partitionDecryptInputStreamIterator = new PartitionDecryptInputStreamIterator(inputStream, length);
        while (partitionDecryptInputStreamIterator.hasNext()) {
            PartitionIteratorEntity partitionIteratorEntity = partitionDecryptInputStreamIterator.next();
            handler.accept(partitionIteratorEntity);
        }
    }

    /**
     * 按缓冲区分段读取，将输入流拷贝到输出流，完成后关闭两个流
     * @param in
     * @param out
     * @throws Exception
     */
    public static void bufferCopy(InputStream in, OutputStream out) throws Exception {
        int count = 0;
        // Uses the fixed default rather than the configured buffer size.
        int bufferSize = DEFAULT_UPLOAD_CRYPTO;
        byte[] temp = new byte[bufferSize];
        try {
            // A read of 0 bytes writes nothing and loops again. Only -1 ends the copy.
            while (count >= 0) {
                count = in.read(temp);
                if (count > 0) {
                    out.write(temp, 0, count);
                }
            }
        } finally {
            // Both streams are closed whether or not the copy completes.
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /**
     * Writes decrypt to outputStream in slices of at most 8192 bytes through a
     * BufferedOutputStream. Closing that wrapper at the end of the try also closes outputStream.
     */
    public static void bufferCopy(OutputStream outputStream, byte[] decrypt) throws IOException {
        try (BufferedOutputStream bio = new BufferedOutputStream(outputStream)) {
            final int bufferSize = DEFAULT_UPLOAD_CRYPTO;
            int bufferPos = 0;
            if (decrypt.length <= bufferSize) {
                bio.write(decrypt);
                return;
            }
            // Trace for 20000 bytes: write 0–8192, then 8192–16384; the next check (16384+8192 <
            // 20000) fails, so the tail write after the loop covers the remaining 3616 bytes.
            do {
                if (bufferPos >= decrypt.length) {
                    break;
                }
                bio.write(decrypt, bufferPos, bufferSize);
                bufferPos += bufferSize;
            }
            // 内存总长度大于bufferSize,剩余长度还有bufferSize
            while (bufferPos + bufferSize < decrypt.length);
            //剩余长度不足bufferSize
            bio.write(decrypt, bufferPos, decrypt.length - bufferPos);
        }
        catch (Throwable e) {
            throw e;
        }
    }

    /**
     * InputStream转byte字节码方法
     * @param inputStream
     * @return byte[]
     * @throws IOException 抛出IO异常
     */
    static byte[] inputStream2Bytes(InputStream inputStream) throws IOException {
        // A null stream gives null rather than an exception. Otherwise the stream is read to its
        // end into memory.
        if (Objects.isNull(inputStream)) {
            return null;
        }
        return IOUtils.toByteArray(inputStream);
    }

    /**
     * Carries one partition's plaintext and ciphertext to the signature handler. The fields are
     * package-private, so handlers in this package can read them directly.
     */
    public static class EncryptContext {
        byte[] originBytes;
        byte[] encrptedBytes;
        EncryptContext(byte[] originBytes, byte[] encryptedBytes) {
            this.originBytes = originBytes;
            this.encrptedBytes = encryptedBytes;
        }
    }

    /**
     * 获取整数配置属性，未配置或格式错误时返回默认值
     * @param propertyName	属性名
     * @param defaultValue	默认值
     * @return 配置值
     */
    static int getProperty(String propertyName, int defaultValue) {

        // Before the first scheduled load, or after loads have only failed, every lookup returns
        // its default.
        if (props == null) {
            return defaultValue;
        }

        // A missing or whitespace-only value falls back to the default.
        if (StringUtils.isBlank(props.getProperty(propertyName))) {
            return defaultValue;
        }

        String bufferSizeStr = props.getProperty(propertyName);
        if (bufferSizeStr != null) {
            try {
                // Any parsed integer is returned as is, with no range check. A non-numeric value
                // such as "abc" is logged and replaced by the default.
                return Integer.parseInt(bufferSizeStr);
            }
            catch (NumberFormatException ignore) {
                log.error("", ignore);
            }
        }
        return defaultValue;

    }

    /**
     * Yields plaintext partitions of partitionSize bytes from a stream of declared length len; the
     * final partition holds whatever remains. The declared length, not end of stream, decides
     * where partitions stop.
     */
    static class PartitionEncryptInputStreamIterator implements Iterator<PartitionIteratorEntity> {

        InputStream          inputStream;
        final long           len;
        byte[]               bytes;
        final int            bufferSize;

        int                  partitionSize;
        /**
         * Bytes handed out so far in full-size partitions; compared with len to pick the last
         * partition.
         */
        int                  off            = 0;
        /**
         * Used only as an end flag: -1 means the last partition has been returned and hasNext is
         * false.
         */
        int                  totalBytesRead;

        /**
         * Sizes are read once here, so a configuration reload cannot change partitioning midway
         * through a file.
         */
        PartitionEncryptInputStreamIterator(InputStream inputStream, long length) throws IOException {
            this.inputStream = inputStream;
            this.bufferSize = getProperty(UPLOAD_CRYPTO_PARTITION, DEFAULT_UPLOAD_CRYPTO);
            this.partitionSize = getProperty(ENC_FILE_PART, DEFAULT_ENC_PART);
            this.len = length;
        }

        @Override
        public boolean hasNext() {
            return totalBytesRead != -1;
        }

        @Override
        public PartitionIteratorEntity next() {
            PartitionIteratorEntity partitionIteratorEntity = new PartitionIteratorEntity();
            try {
                //文件长度不大于加密分段大小，直接整文件读取，不需要进行分段读取
                if (this.len <= partitionSize) {
                    bytes = new byte[(int) len];
                    byte[] bts = readInputStream(inputStream, bytes);
                    partitionIteratorEntity.availByteCounts = bts.length;
                    partitionIteratorEntity.bytes = bts;
                    totalBytesRead = -1;
                    return partitionIteratorEntity;
                } else {
                    //分段读取
                    if (this.off + partitionSize >= len) {
                        int currentBufferSize = (int) (this.len - this.off);
                        bytes = new byte[currentBufferSize];
                        byte[] bts = readInputStream(inputStream, bytes);
                        partitionIteratorEntity.availByteCounts = bts.length;
                        partitionIteratorEntity.bytes = bts;
                        totalBytesRead = -1;
                        return partitionIteratorEntity;
                    } else {
                        bytes = new byte[partitionSize];
                        byte[] bts = readInputStream(inputStream, bytes);
                        this.off += bts.length;
                        partitionIteratorEntity.availByteCounts = bts.length;
                        partitionIteratorEntity.bytes = bts;
                        return partitionIteratorEntity;
                    }
                }
            } catch (Exception ex) {
                // Iterator.next cannot throw IOException, so read failures surface as
                // RuntimeException.
                log.error("", ex);
                throw new RuntimeException(ex);
            } finally {
                // The input stream is closed as soon as the final partition is handed out, not by
                // the caller.
                if (totalBytesRead == -1) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        }
    }

    static class PartitionIteratorEntity {
        byte[] bytes;
        /**
         * Every assignment shown sets this equal to bytes.length.
         */
        int availByteCounts;
    }

    /**
     * Fills bt with repeated reads, since a single read may return fewer bytes than asked. If the
     * stream ends first, it returns a trimmed copy, e.g. a 10-byte array and a 7-byte stream give
     * a new 7-byte array; otherwise bt itself is returned.
     */
    static byte[] readInputStream(InputStream inputStream, byte[] bt) throws IOException {
        int length = bt.length;
        int start = 0;
        int currentRead = 0;
        int needReadLength = length;
        for (;;) {
            int read = inputStream.read(bt, start, needReadLength);
            // End of stream stops filling; the shortfall is handled by the length check below.
            if (read == -1) {
                break;
            }
            currentRead += read;
            if (currentRead == length) {
                break;
            }
            start = currentRead;
            needReadLength = length - currentRead;
        }
        if (currentRead != length) {
            byte[] newBt = new byte[currentRead];
            System.arraycopy(bt, 0, newBt, 0, currentRead);
            return newBt;
        }
        return bt;
    }

    /**
     * Turns a stream of declared length len back into partitions by reading each header, then
     * exactly the length it names. Data without a header at the current position is returned as
     * one raw chunk.
     */
    static class PartitionDecryptInputStreamIterator implements Iterator<PartitionIteratorEntity> {
        InputStream            inputStream;
        final long             len;
        byte[]                 bytes;
        /**
         * Bytes consumed so far, headers included; once it reaches len the iterator ends and
         * closes the stream.
         */
        int                    off            = 0;
        int                    totalBytesRead;
        final byte[]           partitionSplitterBeginBytes;

        PartitionDecryptInputStreamIterator(InputStream inputStream, long length) {
            try {
                // Rejects a null stream at construction instead of failing on the first read.
                if (inputStream == null) {
                    throw new RuntimeException("inputStream is null");
                }
                this.inputStream = inputStream;
                this.len = length;
                partitionSplitterBeginBytes = PARTITION_SPLITTER_BEGIN.getBytes();
            } catch (Throwable ex) {
                throw ex;
            }
        }

        @Override
        public boolean hasNext() {
            return totalBytesRead != -1;

        }

        /**
         * Callers pass an array the same length as the prefix, so indexes cannot run past either
         * array.
         */
        private boolean isPartition(byte[] beginByte) {
            for (int index = 0; index < beginByte.length; index++) {
                if (beginByte[index] != partitionSplitterBeginBytes[index]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Called right after the prefix has been consumed. Returns the full frame length and the
         * payload length.
         */
        private int[] getContextSize() throws IOException {
            int off = PARTITION_SPLITTER_BEGIN_BYTES.size();
            List<Byte> bufferList = new ArrayList<>();
            // Reads one byte at a time until both terminator bytes have appeared; digits never
            // match them, so for "192*$" reading stops after the '$'.
            while (!bufferList.containsAll(PARTITION_SPLITTER_END_BYTES)) {
                int tag = inputStream.read();
                if (tag == -1) {
                    throw new IOException("unexpected end of stream in partition header");
                }
                bufferList.add((byte) tag);
                off++;
            }
            byte[] sizeByte = new byte[bufferList.size()];
            int index = 0;
            for (Byte b : bufferList) {
                sizeByte[index++] = b;
            }
            // Drops the terminator to leave only the decimal digits; a non-numeric header throws
            // NumberFormatException from parseInt.
            String size = new String(sizeByte, 0, sizeByte.length - PARTITION_SPLITTER_END_BYTES.size());
            int partitionSize = Integer.parseInt(size);
            // Frame length example: "$*P192*$" plus 192 payload bytes gives off 3 + 5 + 192 = 200
            // and returns {200, 192}.
            off = off + partitionSize;
            return new int[] { off, partitionSize };
        }

        @Override
        public PartitionIteratorEntity next() {
            PartitionIteratorEntity partitionIteratorEntity = new PartitionIteratorEntity();
            try {
                byte[] beginByte = new byte[this.partitionSplitterBeginBytes.length];
                // The prefix has to arrive in one read of full length to be recognised as a
                // header.
                int read = inputStream.read(beginByte);
                if (read == partitionSplitterBeginBytes.length && isPartition(beginByte)) {
                    int[] offAndContextSize = getContextSize();
                    //$*P192*$
                    int partitionSize = offAndContextSize[1];
                    bytes = new byte[partitionSize];
                    byte[] bts = readInputStream(inputStream, bytes);
                    partitionIteratorEntity.bytes = bts;
                    partitionIteratorEntity.availByteCounts = bts.length;
                    // Advancing by the full frame length keeps off in step with the bytes taken
                    // from the stream.
                    off += offAndContextSize[0];
                    if (off >= this.len) {
                        totalBytesRead = -1;
                    }
                    return partitionIteratorEntity;
                } else {
                    // End of stream yields one empty entity and ends iteration, so handlers may
                    // receive a zero-length partition.
                    if (read == -1) {
                        log.warn("read byte length -1");
                        totalBytesRead = -1;
                        partitionIteratorEntity.bytes = new byte[]{};
                        partitionIteratorEntity.availByteCounts = 0;
                        return partitionIteratorEntity;
                    }
                    // Unframed data is taken in chunks of up to 10 MiB (10485760 bytes) plus the
                    // bytes already read for the prefix check.
                    byte[] bytes = new byte[1024 * 1024 * 10];
                    byte[] cipherBytes = readInputStream(inputStream, bytes);
                    if (cipherBytes == null) {
                        throw new RuntimeException("cipherBytes is null");
                    }
                    // The bytes read for the header check are data here, so they are put back in
                    // front of the chunk.
                    byte[] result = new byte[read + cipherBytes.length];
                    System.arraycopy(beginByte, 0, result, 0, read);
                    System.arraycopy(cipherBytes, 0, result, read, cipherBytes.length);
                    partitionIteratorEntity.bytes = result;
                    partitionIteratorEntity.availByteCounts = read + cipherBytes.length;
                    off += partitionIteratorEntity.availByteCounts;
                    if (off >= this.len) {
                        totalBytesRead = -1;
                    }
                    return partitionIteratorEntity;
                }
            } catch (Exception ex) {
                log.error("", ex);
                throw new RuntimeException(ex);
            } finally {
                if (totalBytesRead == -1) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignore) {
                        }
                    }
                }
            }
        }
    }


    /**
     * One hour in milliseconds (3600000), measured across a whole decryption run.
     */
    private static final long DECRYPT_TIMEOUT = 60000 * 60;
    /**
     * Loads the properties file at base/file_config.properties under the application's
     * configuration home.
     */
    private static void initProps() {
        String configFilePath = AppContext.getCfgHome().getAbsolutePath() + File.separator + "base" + File.separator
                + "file_config.properties";
        boolean success = false;
        // 加载静态配置
        Resource resource = new FileSystemResource(configFilePath);
        try {
            // The field is assigned only after a successful load, so a failed reload keeps the
            // previous values in place.
            StreamPartitionCryptoUtil.props = PropertiesLoaderUtils.loadProperties(resource);
            log.info("reload file_config success");
        } catch (IOException e) {
            log.error("获取文件加密分段配置出错", e);
        }
    }
}
