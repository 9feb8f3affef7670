/*
 * Holds process definitions in memory keyed by process id, and offers static helpers that load a
 * process from a UTF-8 XML file and save one back. LoadProcess and SaveProcessToFile work only on
 * files and leave the map untouched, so a loaded process becomes visible through getProcessById
 * only after addProcess is called with it.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.workflow.exception.BPMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * 流程模板管理器，负责流程XML文件的加载以及保存
 *
 */
public class BPMDefinitionManager {
    private static final Log logger = CtpLogFactory.getLog(BPMDefinitionManager.class);

    /**
     * ConcurrentHashMap lets threads read and update entries without outside locking, but it
     * rejects null keys, so addProcess with a process whose id is null throws
     * NullPointerException.
     */
    private Map<String, BPMProcess> processMap = new ConcurrentHashMap<String, BPMProcess>();

    private static final String PROCESS_FILE_EXT = ".process";

    public BPMDefinitionManager(String dir) {
    }


    /**
     * 通过流程ID得到流程
     *
     * @param processID
     * @return
     */
    public BPMProcess getProcessById(String processID) {
        // Returns null when no process with that id has been added.
        return processMap.get(processID);
    }

    /**
     * 加载XML文件
     *
     * @param filename
     */
    public static BPMProcess LoadProcess(String filename) {
        BPMProcess process = null;
        FileInputStream fileInput = null;
        InputStreamReader streamReader = null;

        BufferedReader reader = null;

        try {
            fileInput = new FileInputStream(filename);
            streamReader = new InputStreamReader(fileInput, "UTF-8");
            // Each line is rejoined with a newline, so CRLF files come out with plain LF endings
            // and the text gains a trailing newline.
            String xmlstring = "";
            reader = new BufferedReader(streamReader);
            String line = reader.readLine();
            while(line != null) {
                xmlstring += line + "\n";
                line = reader.readLine();
            }
            process = BPMProcess.fromXML(xmlstring);

            reader.close();
            streamReader.close();
            fileInput.close();

        } catch(Exception e) {
            // Any failure, whether the file is missing, unreadable or fails to parse, is logged
            // and reaches the caller only as null.
            logger.error("发生异常!", e);
            return null;

        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }
                if (streamReader != null) {
                    streamReader.close();
                }
                if (fileInput != null) {
                    fileInput.close();
                }
            } catch (Exception e) {
                // A failure while closing also returns null, even after a successful parse.
                logger.error("发生异常!", e);
                return null;
            }
        }
        return process;

    }

    /**
     * 保存XML文件
     *
     * @param filename
     * @param process
     * @throws BPMException
     */
    public static void SaveProcessToFile(String filename,
            BPMProcess process) throws BPMException {
        FileOutputStream output = null;
        try {
            // FileOutputStream replaces any existing file of that name rather than appending to
            // it.
            output = new FileOutputStream(filename);
            String xml = process.toXML(null, true);
            output.write(xml.getBytes("UTF-8"));
            output.close();
        } catch (IOException e) {
            logger.error("发生异常!", e);
            // I/O failures are logged and rethrown as a BPMException with code IO_ERROR, without
            // the original exception attached.
            throw new BPMException("IO_ERROR");
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                logger.error("发生异常!", e);
                throw new BPMException("IO_ERROR");
            }
        }
    }
    /**
     * 得到所有流程的集合
     * @return
     */
    public Collection getAllProcess() {
        // Returns the map's live values view, so later adds and deletes show through it.
        return processMap.values();
    }
    /**
     * 增加流程
     * @param process
     * @throws BPMException
     */
    public void addProcess(BPMProcess process) throws BPMException {
        // A process with the same id replaces the earlier entry.
        processMap.put(process.getId(), process);
    }
    /**
     * 删除流程
     * @param processId
     */
    public void deleteProcess(String processId) {
        // Removing an unknown id does nothing.
        processMap.remove(processId);
    }

    private void RemoveProcessFile(String filename) {
        File file = new File(filename);
        file.delete();
    }
}
