/*
 * Encrypts, decrypts and checksums file content by streaming it through StreamPartitionCryptoUtil
 * partition by partition, using coders from EncryptCoderFactory. Encryption uses the coder bound
 * to an action enum, while decryption picks a coder for each partition from that partition's
 * cipher bytes. A signature is built by signing each partition, concatenating those signatures and
 * signing the resulting string; doCheckSum and getChecksum recompute it the same way over stored
 * bytes. Decryption into a shared temp file is coordinated through a static path-to-lock map. A
 * scheduled task, started when the class loads, drops lock entries that it finds unchanged on two
 * consecutive scans.
 */
package com.rentedex.ctp.common.filemanager.manager.filecrypt;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.encrypt.CoderException;
import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpFileInputStream;
import com.rentedex.ctp.common.file.model.CtpFileOutputStream;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.security.EncryptActionEnum;
import com.rentedex.ctp.security.EncryptCoder;
import com.rentedex.ctp.security.EncryptCoderFactory;
import com.rentedex.ctp.security.algorithm.EncryptCoderEmptyImpl;
import com.rentedex.ctp.util.IOUtility;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;
import com.rentedex.ctp.util.concurrent.ThreadGroupEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import org.apache.commons.logging.Log;

/**
 * 文件加解密工具
 * <p>提供文件加解密相关功能</p>
 */
@SuppressWarnings("all")
public class FileCryptoUtil {
    private static Log log = CtpLogFactory.getLog(FileCryptoUtil.class);
    /**
     * Maps a temp-file path to the lock created by the thread now decrypting into it; while an
     * entry exists the file may be half-written, so decryptionCtpFile only reuses a temp file when
     * no entry is present.
     */
    private static ConcurrentHashMap<String, ReentrantLock> decryptFileLockMap = new ConcurrentHashMap<String, ReentrantLock>();

//==============================================文件锁主动释放=====================================================
    private static final ScheduledExecutorService relaseLockExecutor= ExecutorServiceFactory.getScheduledThreadPool ( ThreadGroupEnum.CTP.name());
    /**
     * Snapshot of decryptFileLockMap entries from the previous scan; a path whose lock is still
     * the same object at the next scan is treated as stuck and released.
     */
    private static ConcurrentHashMap<String, ReentrantLock> lastReleaseLockMap = new ConcurrentHashMap<String, ReentrantLock>();
    static {
        // Runs once when the class is first loaded; calling initFileLockReleaseTask again would
        // schedule a second, independent task.
        initFileLockReleaseTask();
    }

    /**
     * 每20分钟检测文件锁 通过两次检测 是否同一文件锁 如果是则主动释放该文件锁
     */
    public static final int CHECK_PERIOD_MINUTES = 20;

    /**
     * 文件流加密
     *
     * @param inputStream 输入流
     * @param outputStream 输出流
     * @throws IOException
     */
    public static void encryptFile(InputStream inputStream, OutputStream outputStream) throws CoderException, IOException {
        // The length comes from available(), which equals the full size only for streams that can
        // report it that way; use the overload below when the length is known.
        encryptFilePartition(inputStream, inputStream.available(), outputStream,
                EncryptActionEnum.ENCRYPT_ATTACHMENT,null);
    }

    /**
     * Same as above but with a caller-supplied length; always uses the ENCRYPT_ATTACHMENT coder
     * and no per-partition handler.
     */
    public static void encryptFile(InputStream inputStream, long length, OutputStream outputStream) throws CoderException, IOException {
        encryptFilePartition(inputStream, length, outputStream,EncryptActionEnum.ENCRYPT_ATTACHMENT,null);
    }

    /**
     * 文件流保存并且加密,同时增加验签功能
     *
     * @param isEncrypt
     * @param inputStream
     * @param destFile
     * @param actionEnum
     * @throws CoderException
     * @throws IOException
     */
    public static String saveFileWithEncrypt(String isEncrypt, InputStream inputStream, CtpAbstractFile destFile, EncryptActionEnum actionEnum) throws CoderException, IOException {

        // Any value other than exactly "true", null included, stores the bytes unencrypted and
        // returns null, so a null result means either plain storage or disabled signatures.
        if (!Strings.equals(Boolean.TRUE.toString(),isEncrypt)) {
            if (destFile instanceof CtpFile) {
                try (CtpFileOutputStream output = new CtpFileOutputStream((CtpFile) destFile)) {
                    IOUtility.copy(inputStream, output);
                    IOUtility.shutdownStream(output);
                }
            } else {
                try (FileOutputStream output = new FileOutputStream(destFile)) {
                    IOUtility.copy(inputStream, output);
                    IOUtility.shutdownStream(output);
                }
            }
            return null;
        }

        StringBuilder signature = new StringBuilder();
        // The stream is opened before the try so that the finally block closes it on every path,
        // including a failed coder lookup.
        OutputStream output = null;

        if (destFile instanceof CtpFile) {
            output = new CtpFileOutputStream((CtpFile) destFile);
        } else {
            output = new FileOutputStream(destFile);
        }
        try {

            //是否支持验签
            if (EncryptCoderFactory.enableSignature()) {
                EncryptCoder signatureCoder = EncryptCoderFactory.getInstance()
                        .getByEncryptActionEnum(EncryptActionEnum.SIGNATURE_DATA);
                // The handler receives each partition's encrypted bytes in order; CoderException
                // is wrapped because Function cannot throw checked exceptions, and it propagates
                // out of encryptFilePartition.
                encryptFilePartition(inputStream, inputStream.available(), output, actionEnum, encrptContext -> {
                    try {
                        signature.append(signatureCoder.signature(
                                encrptContext.encrptedBytes
                        ));
                    } catch (CoderException e) {
                        log.error("", e);
                        throw new RuntimeException(e);
                    }
                    return null;
                });
                // The result signs the concatenated partition signatures, e.g. partitions signed
                // as "A" and "B" give signature("AB".getBytes()); getBytes uses the platform
                // default charset.
                return signatureCoder.signature(signature.toString().getBytes());

            } else {
                // Without signature support the content is only encrypted and null is returned,
                // the same as the plain path.
                encryptFilePartition(inputStream, inputStream.available(), output, actionEnum, null);
                return null;
            }
        } finally {
            if (output != null) {
                output.close();
            }
        }
    }


    /**
     * 加密文件流
     *
     * @param inputStream  待加密的输入流
     * @param outputStream 已加密的输出流
     * @param actionEnum
     * @throws CoderException
     * @throws IOException
     */
    public static <R> void encryptFilePartition(InputStream inputStream, long length, OutputStream outputStream, EncryptActionEnum actionEnum, Function<StreamPartitionCryptoUtil.EncryptContext, R> inputHandler) throws CoderException, IOException {
        // The coder is resolved once and reused for every partition of this stream.
        EncryptCoderFactory coderFactory = EncryptCoderFactory.getInstance();
        EncryptCoder encryptCoder = coderFactory.getByEncryptActionEnum(actionEnum);
        // The first lambda turns each original partition into encrypted bytes; inputHandler may be
        // null and otherwise sees an EncryptContext for each encrypted partition.
        StreamPartitionCryptoUtil.encryptFilePartition(inputStream, length , outputStream,
                (originByte) -> {
                    try {
                        return encryptCoder.encrypt(originByte);
                    } catch (CoderException e) {
                        log.error("", e);
                        throw new RuntimeException(e);
                    }
                },
                inputHandler
        );
    }


    /**
     * 文件流解密为本地文件
     *
     * @param file 本地文件
     * @return
     */
    public static CtpLocalFile decryptionFile(CtpLocalFile file) {
        if (Objects.isNull(file)) {
            throw new IllegalArgumentException("文件不能为空");
        }
        // Temp name is source name + "D" + lastModified, e.g. "a.doc" last modified at 1700 gives
        // "a.docD1700"; unlike decryptionCtpFile this method neither reuses an existing temp file
        // nor uses the lock map.
        String destFilePath = SystemEnvironment.getSystemTempFolder() + File.separator + file.getName() + "D" + file.lastModified();
        CtpLocalFile temp = new CtpLocalFile(destFilePath);
        try(FileOutputStream fileOutputStream = new FileOutputStream(temp);
            FileInputStream fileInputStream = new FileInputStream(file)) {
                EncryptCoderFactory coderFactory = EncryptCoderFactory.getInstance();
                // Each partition is copied into an array of exactly availByteCounts bytes because
                // the shared buffer can be longer than the bytes read; choosing the coder per
                // partition lets partitions from different coders decrypt in one pass.
                StreamPartitionCryptoUtil.decryptInputStreamPartition(fileInputStream, file.length(), fileOutputStream,partitionIteratorEntity -> {
                    byte[] cipherBytes = new byte[partitionIteratorEntity.availByteCounts];
                    System.arraycopy(partitionIteratorEntity.bytes, 0, cipherBytes, 0, cipherBytes.length);
                    try {
                        EncryptCoder encryptCoder = coderFactory.getByCipher(cipherBytes);
                        return encryptCoder.decrypt(cipherBytes);
                    } catch (CoderException e) {
                        log.error("", e);
                        throw new RuntimeException(e);
                    }
                });
                // Returning inside the try-with-resources closes both streams before the caller
                // receives the file.
                return temp;
        }catch (Exception e) {
            // On any failure the partial temp file is deleted and only the file name is reported;
            // the cause is logged, not chained.
            if (temp.exists()){
                temp.delete();
            }
            log.error("文件=" + file.getName() + " 解密错误！", e);
            throw new IllegalArgumentException("文件=" + file.getName() + "  解密错误！");
        }
    }

    /**
     * 文件流解密为 {@link com.rentedex.ctp.common.file.model.CtpFile}
     *
     * @param file 本地文件
     * @return

     */
    public static CtpFile decryptionCtpFile(CtpAbstractFile file) {
        if (Objects.isNull(file)) {
            throw new IllegalArgumentException("文件不能为空");
        }
        if ( ! file.exists()) {
            throw new IllegalArgumentException("文件:" + file.getName() + ",不能为空");
        }

        // Uses the same naming scheme as decryptionFile, so both methods target the same temp path
        // for a given source version.
        String destFilePath = SystemEnvironment.getSystemTempFolder() + File.separator + file.getName() + "D" + file.lastModified();
        CtpFile temp = new CtpFile(destFilePath);
        // Fast path: a non-empty temp file with no lock entry is taken as the result of an
        // earlier, completed decryption.
        if(temp.exists() && temp.length() > 0 && ! decryptFileLockMap.containsKey(destFilePath) ) {
            return temp;
        }

        //当文件第一次没有找到锁时,会创建一个
        ReentrantLock newlock = new ReentrantLock();
        // putIfAbsent returns null when this thread's lock was inserted, or else the lock of
        // another thread already decrypting the same path.
        ReentrantLock fileLock = decryptFileLockMap.putIfAbsent(destFilePath, newlock);

        // Polls every 100 ms until this thread's lock is the one in the map, which happens once
        // the other owner removes its entry in its finally block or the release task drops it.
        while (true) {
            if(fileLock == null || fileLock.equals(newlock)) {
                break;
            } else {
                //如果找到文件锁,等待锁释放
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    log.error("", e);
                    throw new RuntimeException(e);
                }
                //尝试再次获取当前文件锁
                fileLock = decryptFileLockMap.putIfAbsent(destFilePath, newlock);
                //如果当前文件锁是本线程创建的锁
                if(fileLock == null || fileLock.equals(newlock)) {
                    break;
                }
            }
        }

        // Re-reads the entry to confirm it still holds this thread's lock; if the entry was
        // replaced meanwhile, the caller gets an error asking for a retry.
        ReentrantLock reentrantLock = decryptFileLockMap.get(destFilePath);

        if (!reentrantLock.equals(newlock)) {
            throw new RuntimeException("获取文件解密锁异常，请重试");
        }

        // Only the creating thread ever locks newlock; exclusion between threads comes from owning
        // the map entry.
        newlock.lock();
        try {
            // A thread that waited may find the file already written by the previous owner and
            // returns it without decrypting again.
            if (temp.exists() && temp.length() > 0) {
                long currentTimeMillis = System.currentTimeMillis();
                log.info("finished decryption ,had old finished file");
                return temp;
            }
            EncryptCoderFactory coderFactory = EncryptCoderFactory.getInstance();
            InputStream in= null;
            if (file instanceof CtpFile){
                in = new CtpFileInputStream((CtpFile) file);
            }else{
                in = new FileInputStream(file);
            }
            // Both the source and the temp output are closed before temp is returned.
            try (InputStream source = in;
                 CtpFileOutputStream fileOutputStream = new CtpFileOutputStream(temp)) {
            // Same per-partition decryption as decryptionFile, written through a
            // CtpFileOutputStream.
            StreamPartitionCryptoUtil.decryptInputStreamPartition(source, file.length(), fileOutputStream, partitionIteratorEntity -> {
                byte[] cipherBytes = new byte[partitionIteratorEntity.availByteCounts];
                System.arraycopy(partitionIteratorEntity.bytes, 0, cipherBytes, 0, cipherBytes.length);
                try {
                    EncryptCoder encryptCoder = coderFactory.getByCipher(cipherBytes);
                    return encryptCoder.decrypt(cipherBytes);
                } catch (CoderException e) {
                    log.error("", e);
                    throw new RuntimeException(e);
                }
            });
            }
            return temp;
        } catch (Exception e) {
            // Failure deletes the partial temp file, so the fast path above can never return a
            // half-written result from this call.
            if (temp.exists()){
                temp.delete();
            }
            log.error("文件=" + file.getName() + " 解密错误！删除解密异常文件", e);
            throw new IllegalArgumentException("文件=" + file.getName() + "  解密错误！");
        }finally {
                //不管解密失败与否都要释放
                newlock.unlock();
                // Two-argument remove deletes the entry only if it still maps to newlock, so an
                // entry installed by another thread after the release task dropped this one is
                // left alone.
                decryptFileLockMap.remove(destFilePath, newlock);
        }

    }

    /**
     * 文件流解密为文件流
     *
     * @param inputStream 输入流
     * @param outputStream 输出流
     * @throws CoderException
     */
    public static void decryptionFile(InputStream inputStream, OutputStream outputStream) throws CoderException {
        try {
            EncryptCoderFactory coderFactory = EncryptCoderFactory.getInstance();
            // The length comes from available(); partitions are decrypted with the coder chosen
            // from each partition's bytes.
            StreamPartitionCryptoUtil.decryptInputStreamPartition(inputStream, inputStream.available(), outputStream,
                    partitionIteratorEntity -> {
                        try {
                            byte[] cipherBytes = new byte[partitionIteratorEntity.availByteCounts];
                            System.arraycopy(partitionIteratorEntity.bytes, 0, cipherBytes, 0, cipherBytes.length);
                            EncryptCoder cipher = coderFactory.getByCipher(cipherBytes);
                            // When the factory returns the empty coder for a partition, its bytes
                            // pass through unchanged, so content that was never encrypted still
                            // reads correctly.
                            if(cipher instanceof EncryptCoderEmptyImpl) {
                                return cipherBytes;
                            }
                            return cipher.decrypt(cipherBytes);
                        } catch (CoderException e) {
                            log.error("", e);
                            throw new RuntimeException(e);
                        }
                    });
        } catch (Exception e) {
            log.error("文件流解密错误！", e);
            throw new CoderException(e);
        }
    }

    /**
     * 验证文件摘要一致性
     *
     * @param signature
     * @param file
     * @return
     * @throws CoderException
     */
    public static boolean doCheckSum(String signature, CtpAbstractFile file) throws CoderException {
        // A blank signature or disabled signature support returns true without reading the file,
        // so a missing signature counts as a match.
        if (!Strings.isBlank(signature)&&EncryptCoderFactory.enableSignature()) {
            InputStream inputStream=null;
            try {
                if (file instanceof CtpFile){
                    inputStream = new CtpFileInputStream((CtpFile) file);
                }else{
                    inputStream = new FileInputStream(file);
                }
                EncryptCoderFactory coderFactory = EncryptCoderFactory.getInstance();
                // The coder is selected from the stored signature string, so verification uses the
                // coder that produced it.
                EncryptCoder signatureCoder = coderFactory.getByCipher(signature);
                StringBuilder signatureCurrent = new StringBuilder();
                // Effectively final copy of the stream so the partition lambda can capture it.
                InputStream finalInputStream = inputStream;
                StreamPartitionCryptoUtil.iterateInputStreamPartition(finalInputStream, file.length(), partitionIteratorEntity -> {
                    try {
                        byte[] cipherBytes = new byte[partitionIteratorEntity.availByteCounts];
                        System.arraycopy(partitionIteratorEntity.bytes, 0, cipherBytes, 0, cipherBytes.length);
                        signatureCurrent.append(signatureCoder.signature(cipherBytes));
                    } catch (CoderException e) {
                        log.error("", e);
                        throw new RuntimeException(e);
                    }
                });
                //校验摘要
                return signatureCoder.signatureCheck(signatureCurrent.toString().getBytes(), signature);
            } catch (Exception e) {
                log.warn(e.getLocalizedMessage() , e);
                throw new CoderException(e);
            }finally {
                // Closing errors are ignored so that they cannot hide the check result or the
                // original exception.
                if(inputStream!=null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
            }
        }
        return true;
    }

    /**
     * Always signs with the SIGNATURE_DATA coder, whether or not signatures are enabled; the
     * stream length comes from available().
     */
    public static String getChecksum( InputStream inputStream) throws CoderException {
        EncryptCoderFactory coderFactory = EncryptCoderFactory.getInstance();
        EncryptCoder signatureCoder = coderFactory.getByEncryptActionEnum(EncryptActionEnum.SIGNATURE_DATA);
        StringBuilder signatureCurrent = new StringBuilder();
        try {
            StreamPartitionCryptoUtil.iterateInputStreamPartition(inputStream, inputStream.available(), partitionIteratorEntity -> {
                try {
                    byte[] cipherBytes = new byte[partitionIteratorEntity.availByteCounts];
                    System.arraycopy(partitionIteratorEntity.bytes, 0, cipherBytes, 0, cipherBytes.length);
                    signatureCurrent.append(signatureCoder.signature(cipherBytes));
                } catch (CoderException e) {
                    log.error("", e);
                    throw new RuntimeException(e);
                }
            });
        } catch (IOException e) {
            log.warn(e.getLocalizedMessage() , e);
            throw new CoderException(e);
        }
        //生成摘要
        return signatureCoder.signature(signatureCurrent.toString().getBytes());
    }

    public static String getChecksum(CtpAbstractFile file) throws CoderException {
        // With signatures disabled there is no checksum and callers get null.
        if(! EncryptCoderFactory.enableSignature()) {
            return null;
        }
        if (file instanceof CtpFile){
           try (InputStream inputStream = new CtpFileInputStream((CtpFile) file)) {
               return getChecksum(inputStream);
           } catch (Exception e) {
                log.warn(e.getLocalizedMessage() , e);
                throw new CoderException(e);
            }
        }else{
            try (FileInputStream inputStream = new FileInputStream(file)) {
                return getChecksum(inputStream);
            } catch (Exception e) {
                log.warn(e.getLocalizedMessage() , e);
                throw new CoderException(e);
            }
        }
    }

    /**
     * 定时检测并释放文件解密死锁
     */
    public static void initFileLockReleaseTask() {
        // With a fixed delay, the first run comes 20 minutes after scheduling and each later run
        // 20 minutes after the previous one finishes.
        relaseLockExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // With no decryption in progress, the whole snapshot is stale.
                if(decryptFileLockMap.isEmpty()){
                    lastReleaseLockMap.clear();
                }

                // First pass drops snapshot keys whose decryption has finished; removing from a
                // ConcurrentHashMap while iterating it does not throw
                // ConcurrentModificationException.
                Iterator<Map.Entry<String, ReentrantLock>> lastIterator = lastReleaseLockMap.entrySet()
                        .iterator();
                while (lastIterator.hasNext()) {
                    String key = lastIterator.next()
                            .getKey();
                    if (! decryptFileLockMap.containsKey(key)) {
                        // decryptFileLockMap已经释放了该文件，lastReleaseLockMap也释放
                        lastReleaseLockMap.remove(key);
                    }
                }


                Iterator<Map.Entry<String, ReentrantLock>> iterator = decryptFileLockMap.entrySet()
                        .iterator();
                // Second pass: a path holding the same lock object as at the previous scan is
                // removed from both maps; otherwise the current lock is recorded. For example,
                // lock L present at the 20- and 40-minute scans is dropped at 40, while a new lock
                // L2 seen at 40 is only dropped at 60.
                while (iterator.hasNext()) {
                    Map.Entry<String, ReentrantLock> entry = iterator.next();
                    ReentrantLock reentrantLock = lastReleaseLockMap.get(entry.getKey());
                    if (reentrantLock != null && reentrantLock.equals(entry.getValue())) {
                        // 两次扫描至间隔20分钟，同一文件解密锁依然存在，则认为时文件解密死锁，主动释放该锁
                        // 移除缓存中的两次同一把锁，主动释放文件锁
                        lastReleaseLockMap.remove(entry.getKey());
                        // Removing the entry does not unlock anything; it lets waiting threads
                        // install their own lock, and the original owner's later remove(key,
                        // value) then leaves their entry in place.
                        iterator.remove();
                        log.info("删除文件解密死锁:" + entry.getKey());
                    } else {
                        lastReleaseLockMap.put(entry.getKey(), entry.getValue());
                    }
                }

            }
        }, CHECK_PERIOD_MINUTES, CHECK_PERIOD_MINUTES, TimeUnit.MINUTES);
    }
}
