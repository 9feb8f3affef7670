/*
 * Gathers records naming a manager, class, method, version, flag and type, and sends each distinct
 * one as a JSON POST to URL from one background thread. recordMsg puts a record into SET and the
 * bounded QUEUE only if an equal record is not already in SET. The sender thread takes records one
 * at a time and posts them. If the reply has no body, a status other than 200, or a body "code"
 * other than "200", the record leaves SET and is queued again, so it is retried until accepted.
 */
package com.rentedex.v3x.common.ajax.impl;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.NamedThreadFactory;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RecordHandler {
    private static final Log logAjax = CtpLogFactory.getLog(RecordHandler.class);
    /**
     * Records already accepted. An entry is removed only when its queueing or sending fails, so a
     * record waiting or sent is not queued again, and a failed one is.
     */
    private static Set<Records> SET = new CopyOnWriteArraySet<>();
    /**
     * Holds at most 10000 records; put in recordMsg blocks while the queue is full.
     */
    private static BlockingQueue<Records> QUEUE = new ArrayBlockingQueue<>(10000);
    public static final String URL = "";

    static {
        // The single thread calls sentHttp in an endless loop; any Throwable, including exceptions
        // thrown by the HTTP call, is logged and the loop moves on to the next record.
        Executors.newSingleThreadExecutor(new NamedThreadFactory("Ajax-Sender")).execute(() -> {
            for (; ; ) {
                try {
                    sentHttp();
                } catch (Throwable e) {
                    logAjax.error("record ajax failed", e);
                }
            }
        });
    }

    /**
     * @param manageName    manager名称
     * @param methodName    方法名
     * @param version       版本
     */
    public static void recordMsg(String manageName, String fullClassName, String methodName, String version, Boolean isExist, Integer type) {
        // A null version becomes empty, so two records differing only in null versus empty version
        // are equal and count as one.
        if (version == null) {
            version = "";
        }
        Records records = new Records(manageName, fullClassName, methodName, version, isExist, type);
        // The record goes into SET before put, so an equal record that arrives while put is
        // blocked is skipped.
        if (!SET.contains(records)) {
            SET.add(records);
            try {
                QUEUE.put(records);
            } catch (InterruptedException e) {
                // Undoing the add lets a later call queue this record again; the interrupt flag is
                // restored so the caller can still see it.
                SET.remove(records);
                Thread.currentThread().interrupt();
                logAjax.error(e);
            }
        }

    }

    public static void sentHttp() {
        RestTemplate restTemplate = new RestTemplate();
        try {
            // Blocks until a record is available.
            Records records = QUEUE.take();
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<Records> entity = new HttpEntity<>(records, headers);
            ResponseEntity<Map> post = restTemplate.postForEntity(URL, entity, Map.class);
            Map body = post.getBody();
            HttpStatus statusCode = post.getStatusCode();
            // A reply with no body, or any status but 200, counts as failure.
            if (body == null || statusCode.value() != 200) {
                // Removing first lets recordMsg's contains check pass, so the record goes to the
                // back of the queue: with A and B waiting and A failing, the order becomes B, A.
                SET.remove(records);
                recordMsg(records.getManageName(), records.getFullClassName(), records.getMethodName(), records.getVersion(), records.getExist(), records.getType());
                return;
            }
            // The body's "code" must equal the string "200"; a missing code reads as null and also
            // counts as failure.
            String code = (String) body.get("code");
            if (!"200".equals(code)) {
                SET.remove(records);
                recordMsg(records.getManageName(), records.getFullClassName(), records.getMethodName(), records.getVersion(), records.getExist(), records.getType());
            }
        } catch (InterruptedException e) {
            // An interrupt during take is logged and the method returns without a record; the
            // sender loop then calls it again.
            logAjax.error(e);
        }

    }

    /**
     * Both the JSON body of each POST and the value whose equality decides duplicates in SET.
     */
    static class Records {
        private String manageName;
        private String fullClassName;
        private String methodName;
        private String version;
        private Boolean exist;
        private Integer type;

        public Records(String manageName, String fullClassName, String methodName, String version, Boolean exist, Integer type) {
            this.manageName = manageName;
            this.fullClassName = fullClassName;
            this.methodName = methodName;
            this.version = version;
            this.exist = exist;
            this.type = type;
        }

        public String getFullClassName() {
            return fullClassName;
        }

        public void setFullClassName(String fullClassName) {
            this.fullClassName = fullClassName;
        }

        public String getMethodName() {
            return methodName;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public Boolean getExist() {
            return exist;
        }

        public void setExist(Boolean isExist) {
            this.exist = isExist;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getManageName() {
            return manageName;
        }

        public void setManageName(String manageName) {
            this.manageName = manageName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Records records = (Records) o;
            // Equality uses all six fields through Objects.equals, so null fields match only null;
            // changing a field with a setter while the record is in SET changes what it matches.
            return Objects.equals(manageName, records.manageName) && Objects.equals(fullClassName, records.fullClassName) && Objects.equals(methodName, records.methodName) && Objects.equals(version, records.version) && Objects.equals(exist, records.exist) && Objects.equals(type, records.type);
        }

        @Override
        public int hashCode() {
            // Built from the same six fields as equals, so equal records have equal hashes.
            return Objects.hash(manageName, fullClassName, methodName, version, exist, type);
        }

        @Override
        public String toString() {
            return "Records{" +
                    "manageName='" + manageName + '\'' +
                    ", fullClassName='" + fullClassName + '\'' +
                    ", methodName='" + methodName + '\'' +
                    ", version='" + version + '\'' +
                    ", exist=" + exist +
                    ", type=" + type +
                    '}';
        }
    }

}
