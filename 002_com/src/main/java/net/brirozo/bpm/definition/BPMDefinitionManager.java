/*
 * Keeps parsed process definitions in memory keyed by process id, and offers static helpers that
 * read a definition from a UTF-8 file and write one back. LoadProcess and SaveProcessToFile work
 * on files only and never touch the map, so a caller must pass a loaded process to addProcess
 * itself. The map is a ConcurrentHashMap, so lookups, adds and removes from several threads need
 * no outside locking.
 */
package net.brirozo.bpm.definition;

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
import org.apache.commons.logging.LogFactory;

/**
 * 流程定义管理类,负责管理一组流程定义
 */
public class BPMDefinitionManager {

    private static final Log  logger           = LogFactory
                                                       .getLog(BPMDefinitionManager.class);
    /**
     * Keyed by BPMProcess.getId(); ConcurrentHashMap rejects null keys, so addProcess throws
     * NullPointerException for a process whose id is null.
     */
    private Map<String, BPMProcess> processMap       = new ConcurrentHashMap<String, BPMProcess>();
    private static final String PROCESS_FILE_EXT   = ".process";


    public BPMDefinitionManager(String dir) {

    }
    
    
    
    public BPMProcess getProcessById(String processID) {
        return (BPMProcess) processMap.get(processID);
    }

    /**
     * Any failure, such as a missing file or XML that BPMProcess.fromXML rejects, is logged and
     * becomes a null return, so callers must check for null.
     */
    public static BPMProcess LoadProcess(String filename) {

        try {


            FileInputStream fis = new FileInputStream(filename);
            try {
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            String xmlstring = "";

            BufferedReader stdin;
            stdin = new BufferedReader(isr);
            String str = stdin.readLine();

            while (str != null) {
                // Every line, the last one included, gets a trailing newline, so a file with lines
                // "a" and "b" yields "a\nb\n".
                xmlstring += str + "\n";
                str = stdin.readLine();
            }
            BPMProcess process = BPMProcess.fromXML(xmlstring);

            return process;
            } finally {
                fis.close();
            }



        } catch (Exception e) {
            logger.error("发生异常!", e);
            return null;
        }
    }



    public static void SaveProcessToFile(String filename, BPMProcess process)
            throws BPMException {
        try {
            // Opening the stream truncates an existing file, so a definition already at that path
            // is replaced.
            FileOutputStream file = new FileOutputStream(filename);
            try {
                String xml = process.toXML(null, true);
                file.write(xml.getBytes("UTF-8"));
            } finally {
                file.close();
            }
        } catch (IOException e) {
            logger.error("发生异常!", e);
            // Only IOExceptions are turned into a BPMException; unchecked exceptions from toXML
            // reach the caller unchanged.
            throw new BPMException("IO_ERROR");
        }
    }



    public Collection getAllProcess() {
        // Returns the map's live values view, which reflects later adds and deletes rather than a
        // snapshot.
        return processMap.values();
    }



    public void addProcess(BPMProcess process) throws BPMException {

        // A process whose id is already present replaces the earlier entry.
        processMap.put(process.getId(), process);
    }



    public void deleteProcess(String processId) {
        processMap.remove(processId);
    }



    @SuppressWarnings("unused")
    private void RemoveProcessFile(String filename) {
        File file = new File(filename);
        file.delete();
    }


}
