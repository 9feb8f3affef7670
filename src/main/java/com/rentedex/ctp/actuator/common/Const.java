/*
 * Defines the fixed vocabularies of a monitoring component as nested enums, each constant pairing
 * a string key with a Chinese description. MonitoryType names the broad monitoring categories, and
 * FailStatus gives the numbered failure replies. HealthIndicType names each indicator group, and
 * most of the remaining enums list the individual metric keys inside one such group. Each enum
 * keeps only two fields, set once in its constructor. Only MonitoryType offers a lookup from a key
 * string to a description; every other enum exposes just its getters, so callers either hold a
 * constant or iterate values() themselves.
 */
package com.rentedex.ctp.actuator.common;

/**
 * Serves only as a namespace: it declares no fields or methods of its own, and every vocabulary is
 * reached as a nested type, for example Const.MonitoryType.SERVICE_DB.
 */
public class Const {
    /**
     * Each key here is spelled exactly like its constant name, so valueOf(key) and getMsgByKey
     * agree on exact-case input. Only getMsgByKey also accepts a different letter case and
     * surrounding whitespace.
     */
    public enum MonitoryType {
        OS_BASE_INDEX("OS_BASE_INDEX", "监控操作系统基础指标"),

        SERVICE_SYNERGY("SERVICE_SYNERGY", "协同"),
        SERVICE_MOBILE("SERVICE_MOBILE", "移动"),

        SERVICE_DB("SERVICE_DB", "数据库"),
        SERVICE_OTHER("SERVICE_OTHER", "其他独立服务"),

        /**
         * THREAD_DUMP and JDBC_DUMP reuse the same key strings found in HealthIndicType, so one
         * string can name both a monitoring category and an indicator group. A caller must know
         * which enum it is matching against.
         */
        THREAD_DUMP("THREAD_DUMP", "ThreadDump 相关信息"),

        JDBC_DUMP("JDBC_DUMP", "JDBC_DUMP 相关信息"),

        ;

        /**
         * Matched case-insensitively by getMsgByKey and assigned only in the constructor; no
         * setter exists, so the value is fixed once the enum class loads.
         */
        private String key;

        private String msg;


        MonitoryType( String key,String msg) {
            this.key = key;
            this.msg = msg;
        }

        /**
         * Scans every constant in declaration order, and the constant it is called on plays no
         * part in the result, so any constant gives the same answer. For example, getMsgByKey("
         * service_db ") trims to "service_db", matches SERVICE_DB ignoring case, and returns that
         * constant's description. A null key throws NullPointerException at trim(), and a key that
         * matches nothing yields the empty string.
         */
        public String getMsgByKey(String key){
            // The empty string is the not-found result. Every constant here has a non-empty
            // description, so an empty return reliably means no key matched.
            String result = "";
            for (MonitoryType e : MonitoryType.values()){
                // The argument is trimmed but the stored key is not; stored keys contain no
                // surrounding spaces, so only the caller's padding matters.
                if (e.getKey().equalsIgnoreCase(key.trim())){
                    result = e.getMsg();
                    // The seven keys are distinct even ignoring case, so at most one constant can
                    // match, and stopping here only skips the remaining comparisons.
                    break;
                }
            }
            return result;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }

    }


    /**
     * Numbered failure replies with user-facing text. Code 1 means monitorType is not an allowed
     * value, 2 means monitorType is empty, and 3 means the monitoring service is busy. No lookup
     * by code is provided, so a caller that receives a number must iterate values() to find the
     * constant.
     */
    public enum FailStatus {
        FAIL_STATUS_1(1, "所传输的monitorType 参数不符合规定，请重新核对"),
        FAILE_STATUS_2(2, "monitorType 不能为空，请输入查询类型"),
                /**
                 * The unusual indentation has no effect; this is still the third constant, code 3.
                 */
                FAILE_STATUS_3(3, "监控服务繁忙，请稍后再试"),

        ;

        /**
         * Holds the message text; unlike the other enums, this one calls its text field value
         * rather than msg.
         */
        private String value;
        private int code;
        /**
         * Takes the int code first and the text second, the reverse of the (key, text) order used
         * by every other constructor in this file, so a new constant must pass the number first.
         */
        FailStatus(int code, String value) {
            this.code = code;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * Names each indicator group; each key equals its constant name exactly. CPUPERCS_HEALTh has a
     * lowercase final letter in both the name and the key, so any exact-case comparison must use
     * that spelling.
     */
    public enum HealthIndicType {
        CPU_HEALTH("CPU_HEALTH", "获取系统CPU信息"),
        CPUINFO_HEALTH("CPUINFO_HEALTH", "获取CPU信息列表"),
        CPUPERC_HEALTH("CPUPERC_HEALTH", "获取百分比格式的系统CPU信息"),
        CPUPERCS_HEALTh("CPUPERCS_HEALTh", "获以百分比格式获取系统每个CPU的信息"),
        CPUS_HEALTH("CPUS_HEALTH", "取每CPU指标的列表"),
        FILE_HEALTH("FILE_HEALTH", "件系统信息 相关数据提取"),
        MEMORY_HEALTH("MEMORY_HEALTH", "获取系统内存信息"),
        NETINFO_HEALTH("NETINFO_HEALTH", "获取一般网络信息"),
        OS_HEALTH("OS_HEALTH", "操作系统 相关数据提取"),
        PROCPU_HEALTH("PROCPU_HEALTH", "获取当前进程CPU信息"),
        PROMEM_HEALTH("PROMEM_HEALTH", "获取当前进程内存信息"),
        PROSTATE_HEALTH("PROSTATE_HEALTH", "获取当前进程状态信息"),
        PROSTAT_HEALTH("PROSTAT_HEALTH", "获取系统进程统计数据"),
        SWAP_HEALTH("SWAP_HEALTH", "获取系统交换信息"),
        UPTIME_HEALTH("UPTIME_HEALTH", "获取系统正常运行时间信息"),
        ONLINEUSER_HEALTH("ONLINEUSER_HEALTH", "当前系统在线人数统计"),
        JVM_HEALTH("JVM_HEALTH", "当前系统JVM"),
        THREAD_DUMP("THREAD_DUMP", "ThreadDump 相关信息"),
        JDBC_DUMP("JDBC_DUMP", "jdbcDump 相关信息"),
        THREAD("THREAD", "线程相关数据"),
        HTTP("HTTP", "网络相关数据"),

        ;

        private String key;

        private String msg;

        /**
         * The parameter named value is stored into msg; all the metric enums below follow this
         * same pattern.
         */
        HealthIndicType(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }


    /**
     * CPU的健康指标枚举
     */
    public enum CPUHealthEnum {
        /**
         * Keys equal the constant names. CpuPercHealthEnum reuses the same eight key strings for
         * its matching metrics, so a key alone does not tell which of the two enums it came from.
         */
        CPU_Idle("CPU_Idle", "获取总系统CPU空闲时间"),
        CPU_Irq("CPU_Irq", "获取总系统CPU时间服务中断"),
        CPU_Nice("CPU_Nice", "获得总系统CPU很好的时间"),
        CPU_SoftIr("CPU_SoftIr", "获取总系统CPU时间服务软件"),
        CPU_Stolen("CPU_Stolen", "获取总系统CPU的非自愿等待"),
        CPU_Sys("CPU_Sys", "获取总系统CPU内核时间"),
        CPU_Tota("CPU_Tota", "获取系统总CPU时间"),
        CPU_User("CPU_User", "获取总系统CPU用户时间"),
        CPU_Wait("CPU_Wait", "获得系统的总CPU和等待时间"),;

        private String key;
        private String msg;

        CPUHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }
    /**
     * CPU信息的健康指标枚举
     */
    public enum CpuInfoHealthEnum {
        /**
         * Keys drop the CPUINFO_ prefix, so a key and name() differ. For example, CPUINFO_Mhz has
         * the key "Mhz", and valueOf("Mhz") would throw IllegalArgumentException; lookups by key
         * must compare against getKey().
         */
        CPUINFO_CacheSize("CacheSize", "获取CPU缓存大小"),
        CPUINFO_CoresPerSocket("CoresPerSocket", "获取每个CPU套接字的CPU核心数"),
        CPUINFO_Mhz("Mhz", "得到CPU的速度"),
        CPUINFO_Model("Model", "得到CPU模型"),
        CPUINFO_TotalCores("TotalCores", "获取总CPU核心(逻辑)"),
        CPUINFO_TotalSockets("TotalSockets", "获取总CPU套接字(物理)"),
        CPUINFO_Vendor("Vendor", "获取CPU供应商ID"),;

        private String key;
        private String msg;

        CpuInfoHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * 百分比格式的系统CPU信息的健康指标枚举
     */
    public enum CpuPercHealthEnum {
        /**
         * Keys use the CPU_ prefix rather than the CPUPERC_ prefix of the constant names, so they
         * coincide with CPUHealthEnum keys. CPU_Combined appears only here; its description
         * defines it as the total of User, Sys, Nice and Wait.
         */
        CPUPERC_Combined("CPU_Combined", "User + Sys + Nice + Wait 的总数"),
        CPUPERC_Idle("CPU_Idle", "获取总系统CPU空闲时间"),
        CPUPERC_Irq("CPU_Irq", "获取总系统CPU时间服务中断"),
        CPUPERC_Nice("CPU_Nice", "获得总系统CPU很好的时间"),
        CPUPERC_SoftIr("CPU_SoftIr", "获取总系统CPU时间服务软件"),
        CPUPERC_Stolen("CPU_Stolen", "获取总系统CPU的非自愿等待"),
        CPUPERC_Sys("CPU_Sys", "获取总系统CPU内核时间"),
        CPUPERC_User("CPU_User", "获取总系统CPU用户时间"),
        CPUPERC_Wait("CPU_Wait", "获得系统的总CPU和等待时间"),
        ;
        private String key;
        private String msg;

        CpuPercHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * 内存的健康指标枚举
     */
    public enum MemoryHealthEnum {
        /**
         * Keys equal the constant names. The group mixes absolute amounts with two percentage
         * entries, FreePercent and UsedPercent, and the Ram entry's description states its unit as
         * MB.
         */
        MEMORY_ActualFree("MEMORY_ActualFree", "获取实际的总空闲系统内存"),
        MEMORY_ActualUsed("MEMORY_ActualUsed", "获取实际使用的系统内存"),
        MEMORY_Free("MEMORY_Free", "获取系统总空闲内存"),
        MEMORY_FreePercent("MEMORY_FreePercent", "获得系统总空闲内存的百分比"),
        MEMORY_Ram("MEMORY_Ram", "获取系统随机访问内存(以MB为单位)"),
        MEMORY_Total("MEMORY_Total", "获取总系统内存"),
        MEMORY_Used("MEMORY_Used", "获取总使用的系统内存"),
        MEMORY_UsedPercent("MEMORY_UsedPercent", "获取系统内存使用总数的百分比"),
        ;
        private String key;
        private String msg;

        MemoryHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * 一般网络信息的健康指标枚举
     */
    public enum NetInfoHealthEnum {
        /**
         * Keys equal the constant names; each entry is a single network setting (gateway, domain,
         * host name, or primary or secondary DNS) rather than a counter.
         */
        NETINFO_DefaultGateway("NETINFO_DefaultGateway", "获取默认网关"),
        NETINFO_DomainName("NETINFO_DomainName", "获取域名"),
        NETINFO_HostName("NETINFO_HostName", "知道主机名"),
        NETINFO_PrimaryDns("NETINFO_PrimaryDns", "获取主dns"),
        NETINFO_SecondaryDns("NETINFO_SecondaryDns", "获取辅助dns"),;

        private String key;
        private String msg;

        NetInfoHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }



    /**
     * 当前进程CPU信息的健康指标枚举
     */
    public enum ProCpuHealthEnum {
        /**
         * Keys equal the constant names. The Total entry is described as the sum of User and Sys,
         * so the two parts and their total are separate keys.
         */
        ProCpu_LastTime("ProCpu_LastTime","最后一次"),
        ProCpu_Percent("ProCpu_Percent", "获取进程CPU的使用情况"),
        ProCpu_StartTime("ProCpu_StartTime", "获取时间进程在几秒钟内启动"),
        ProCpu_Sys("ProCpu_Sys", "获取进程CPU内核时间"),
        ProCpu_Total("ProCpu_Total", "获取进程CPU时间(用户和Sys之和)"),
        ProCpu_User("ProCpu_User", "获取进程CPU用户时间"),;

        private String key;
        private String msg;

        ProCpuHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * 当前进程内存信息的健康指标枚举
     */
    public enum ProMemHealthEnum {
        /**
         * Keys equal the constant names. PageFaults is described as the total count, alongside the
         * major (I/O) and minor (non-I/O) fault entries.
         */
        ProMem_MajorFaults("ProMem_MajorFaults", "获取I/O页错误"),
        ProMem_MinorFaults("ProMem_MinorFaults", "获取非I/O页错误"),
        ProMem_PageFaults("ProMem_PageFaults", "获取页错误总数"),
        ProMem_Resident("ProMem_Resident", "获取总进程驻留内存"),
        ProMem_Share("ProMem_Share", "获取整个进程共享内存"),
        ProMem_Size("ProMem_Size", "获取整个进程虚拟内存"),;

        private String key;
        private String msg;

        ProMemHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }



    /**
     * 当前进程状态信息的健康指标枚举
     */
    public enum ProStateHealthEnum {
        /**
         * Keys equal the constant names; the entries describe one process's name, nice value,
         * parent id, priority, last processor, state, thread count and terminal.
         */
        ProState_Name("ProState_Name", "获取进程程序的名称"),
        ProState_Nice("ProState_Nice", "获取进程的尼斯值"),
        ProState_Ppid("ProState_Ppid", "获取进程父进程ID"),
        ProState_Priority("ProState_Priority", "获取进程的内核调度优先级"),
        ProState_Processor("ProState_Processor", "让处理器号上一次运行"),
        ProState_State("ProState_State", "获取进程状态(运行、僵尸等)"),
        ProState_Threads("ProState_Threads", "获取活动线程的数量"),

        ProState_Tty("ProState_Tty", "获取无火箭控制终端的设备编号"),;

        private String key;
        private String msg;

        ProStateHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * 系统进程统计数据的健康指标枚举
     */
    public enum ProStatHealthEnum {
        /**
         * Keys equal the constant names; the entries are counts of processes by state, plus total
         * processes and total threads.
         */
        ProStat_Idle("ProStat_Idle", "获取处于空闲状态的进程总数"),
        ProStat_Running("ProStat_Running", "获取处于运行状态的进程总数"),
        ProStat_Sleeping("ProStat_Sleeping", "获取处于睡眠状态的进程总数"),
        ProStat_Stopped("ProStat_Stopped", "获取处于停止状态的进程总数"),
        ProStat_Threads("ProStat_Threads", "获取线程总数"),
        ProStat_Total("ProStat_Total", "获取进程总数"),
        ProStat_Zombie("ProStat_Zombie", "获取处于僵尸状态的进程总数"),;

        private String key;
        private String msg;

        ProStatHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * 系统交换信息的健康指标枚举
     */
    public enum SwapHealthEnum {
        /**
         * Keys equal the constant names; the group covers free, used and total swap plus page-in
         * and page-out entries.
         */
        Swap_Free("Swap_Free", "获得完全空闲的系统交换"),
        Swap_PageIn("Swap_PageIn", "把书页放进去"),
        Swap_PageOut("Swap_PageOut", "把书页拿出来"),
        Swap_Total("Swap_Total", "得到总系统交换"),
        Swap_Used("Swap_Used", "得到总使用的系统交换"),;

        private String key;
        private String msg;

        SwapHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * 当前系统在线人数统计的健康指标枚举
     */
    public enum OnlineUserHealthEnum {
        /**
         * Only two constants, current and peak online users; the list ends with a semicolon and no
         * trailing comma.
         */
        Online_Users("Online_Users", "在线人数"),
        Peak_Online_Users("Peak_Online_Users", "在线人数峰值");
        private String key;
        private String msg;

        OnlineUserHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Keys equal the constant names; the four entries are thread counts: current, daemon, peak and
     * total started.
     */
    public enum ThreadHealthEnum {
        Thread_Count("Thread_Count", "线程数量"),
        Daemon_Thread_Count("Daemon_Thread_Count", "守护线程数"),
        Peak_Thread_Count("Peak_Thread_Count", "峰值线程数"),
        Total_Started_Thread_Count("Total_Started_Thread_Count", "初始化总线程数");
        private String key;
        private String msg;
        ThreadHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }
        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }



    /**
     *http相关参数
     */
    public enum HttpHealthEnum{
        /**
         * Keys equal the constant names, including the lowercase b in Current_busy, so exact-case
         * matching needs that spelling.
         */
        Type("Type","http 类型"),
        Max_Threads("Max_Threads","最大线程数"),
        Current_Count("Current_Count","当前总数"),
        Current_busy("Current_busy","当前繁忙数"),;
        private String key;

        private String msg;

        HttpHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * jvm监控指标
     */
    public enum JvmHealthEnum {
        /**
         * Opens with four whole-JVM figures, then lists memory areas as groups. Each group starts
         * with a bare entry followed by Init, Max, Use, Committed, Use_Ratio and Peak_Ratio
         * variants. Head_Heap and Non_Head_Heap groups have no plain Peak entry, while Code_Cache,
         * Metaspace, Compressed_Class_Space, Ps_Eden_Space, Ps_Survivor_Space and Ps_Old_Gen each
         * include one, giving seven versus eight entries per group.
         */
        JVM_Summarize("JVM_Summarize", "JVM总信息"),
        Total_Memory("Total_Memory", "JVM可以使用的总内存"),
        Free_Memory("Free_Memory", "JVM可以使用的剩余内存"),
        Available_Processors("Available_Processors", "JVM可以使用的处理器个数"),
        Head_Heap("Head_Heap", "head_heap 相关信息"),
        Head_Heap_Init("Head_Heap_Init", "head_heap 堆初始化"),
        Head_Heap_Max("Head_Heap_Max", "head_heap 堆最大(上限)"),
        Head_Heap_Use("Head_Heap_Use", "head_heap 堆当前(已使用)"),
        Head_Heap_Committed("Head_Heap_Committed", "head_heap 堆提交的内存(已申请)"),
        Head_Heap_Use_Ratio("Head_Heap_Use_Ratio", "head_heap 堆使用率"),
        Head_Heap_Peak_Ratio("Head_Heap_Peak_Ratio", "head_heap 堆峰值"),
        Non_Head_Heap("Non_Head_Heap", "non_head_heap 相关信息"),
        Non_Head_Heap_Init("Non_Head_Heap_Init", "non_head_heap 堆初始化"),
        Non_Head_Heap_Max("Non_Head_Heap_Max", "non_head_heap 堆最大(上限)"),
        Non_Head_Heap_Use("Non_Head_Heap_Use", "non_head_heap 堆当前(已使用)"),
        Non_Head_Heap_Committed("Non_Head_Heap_Committed", "non_head_heap 堆提交的内存(已申请)"),
        Non_Head_Heap_Use_Ratio("Non_Head_Heap_Use_Ratio", "non_head_heap 堆使用率"),
        Non_Head_Heap_Peak_Ratio("Non_Head_Heap_Peak_Ratio", "non_head_heap 堆峰值"),
        /**
         * Each group's bare entry carries a short label such as Code, Eden or Old as its
         * description, rather than a full sentence.
         */
        Code_Cache("Code_Cache", "Code"),
        Code_Cache_Init("Code_Cache_Init", "code_cache 初始化"),
        Code_Cache_Max("Code_Cache_Max", "code_cache 最大(上限)"),
        Code_Cache_Use("Code_Cache_Use", "code_cache 当前(已使用)"),
        Code_Cache_Peak("Code_Cache_Peak", "ps_survivor_space 峰值"),
        Code_Cache_Committed("Code_Cache_Committed", "code_cache 提交的内存(已申请)"),
        Code_Cache_Use_Ratio("Code_Cache_Use_Ratio", "code_cache 使用率"),
        Code_Cache_Peak_Ratio("Code_Cache_Peak_Ratio", "code_cache 峰值"),
        Metaspace("Metaspace", "Metaspace"),
        Metaspace_Init("Metaspace_Init", "metaspace 初始化"),
        Metaspace_Max("Metaspace_Max", "metaspace 最大(上限)"),
        Metaspace_Use("Metaspace_Use", "metaspace 当前(已使用)"),
        Metaspace_Peak("Metaspace_Peak", "metaspace 峰值"),
        Metaspace_Committed("Metaspace_Committed", "metaspace 提交的内存(已申请)"),
        Metaspace_Use_Ratio("Metaspace_Use_Ratio", "metaspace 使用率"),
        Metaspace_Peak_Ratio("Metaspace_Peak_Ratio", "metaspace 峰值"),
        Compressed_Class_Space("Compressed_Class_Space", "Compressed"),
        Compressed_Class_Space_Init("Compressed_Class_Space_Init", "compressed_class_space 初始化"),
        Compressed_Class_Space_Max("Compressed_Class_Space_Max", "compressed_class_space 最大(上限)"),
        Compressed_Class_Space_Use("Compressed_Class_Space_Use", "compressed_class_space 当前(已使用)"),
        Compressed_Class_Space_Peak("Compressed_Class_Space_Peak", "compressed_class_space 峰值"),
        Compressed_Class_Space_Committed("Compressed_Class_Space_Committed", "compressed_class_space 提交的内存(已申请)"),
        Compressed_Class_Space_Use_Ratio("Compressed_Class_Space_Use_Ratio", "compressed_class_space 使用率"),
        Compressed_Class_Space_Peak_Ratio("Compressed_Class_Space_Peak_Ratio", "compressed_class_space 峰值"),
        Ps_Eden_Space("Ps_Eden_Space", "Eden"),
        Ps_Eden_Space_Init("Ps_Eden_Space_Init", "ps_eden_space 初始化"),
        Ps_Eden_Space_Max("Ps_Eden_Space_Max", "ps_eden_space 最大(上限)"),
        Ps_Eden_Space_Use("Ps_Eden_Space_Use", "ps_eden_space 当前(已使用)"),
        Ps_Eden_Space_Peak("Ps_Eden_Space_Peak", "ps_eden_space 峰值"),
        Ps_Eden_Space_Committed("Ps_Eden_Space_Committed", "ps_eden_space 提交的内存(已申请)"),
        Ps_Eden_Space_Use_Ratio("Ps_Eden_Space_Use_Ratio", "ps_eden_space 使用率"),
        Ps_Eden_Space_Peak_Ratio("Ps_Eden_Space_Peak_Ratio", "ps_eden_space 峰值"),
        Ps_Survivor_Space("Ps_Survivor_Space", "Survivor"),
        Ps_Survivor_Space_Init("Ps_Survivor_Space_Init", "ps_survivor_space 初始化"),
        Ps_Survivor_Space_Max("Ps_Survivor_Space_Max", "ps_survivor_space 最大(上限)"),
        Ps_Survivor_Space_Use("Ps_Survivor_Space_Use", "ps_survivor_space 当前(已使用)"),
        Ps_Survivor_Space_Peak("Ps_Survivor_Space_Peak", "ps_survivor_space 峰值"),
        Ps_Survivor_Space_Committed("Ps_Survivor_Space_Committed", "ps_survivor_space 提交的内存(已申请)"),
        Ps_Survivor_Space_Use_Ratio("Ps_Survivor_Space_Use_Ratio", "ps_survivor_space 使用率"),
        Ps_Survivor_Space_Peak_Ratio("Ps_Survivor_Space_Peak_Ratio", "ps_survivor_space 峰值"),
        Ps_Old_Gen("Ps_Old_Gen", "Old"),
        Ps_Old_Gen_Init("Ps_Old_Gen_Init", "ps_old_gen 初始化"),
        Ps_Old_Gen_Max("Ps_Old_Gen_Max", "ps_old_gen 最大(上限)"),
        Ps_Old_Gen_Use("Ps_Old_Gen_Use", "ps_old_gen 当前(已使用)"),
        Ps_Old_Gen_Peak("Ps_Old_Gen_Peak", "ps_old_gen 峰值"),
        Ps_Old_Gen_Committed("Ps_Old_Gen_Committed", "ps_old_gen 提交的内存(已申请)"),
        Ps_Old_Gen_Use_Ratio("Ps_Old_Gen_Use_Ratio", "ps_old_gen 使用率"),
        Ps_Old_Gen_Peak_Ratio("Ps_Old_Gen_Peak_Ratio", "ps_old_gen 峰值"),;

        private String key;
        private String msg;

        JvmHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }


    /**
     * 获取系统正常运行时间信息的健康指标枚举
     */
    public enum UptimeHealthEnum {
        /**
         * Holds a single constant; its description measures uptime in seconds since the machine
         * started.
         */
        Uptime_Uptime("Uptime_Uptime", "从几秒钟内机器启动开始的时间"),;

        private String key;
        private String msg;

        UptimeHealthEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * threadDump log
     */
    public enum ThreadDumpEnum {
        /**
         * A single constant whose key, THREAD_DUMP, also appears in MonitoryType and
         * HealthIndicType.
         */
        THREAD_DUMP("THREAD_DUMP", "ThreadDump message");

        private String key;
        private String msg;

        ThreadDumpEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }



    /**
     * jdbcDump 数据源连接信息
     */
    public enum JdbcDumpEnum {
        /**
         * For every constant here the description is identical to the key, so getKey() and
         * getMsg() return the same text.
         */
        Jdbc_Name("Jdbc_Name", "Jdbc_Name"),
        Driver_Name("Driver_Name", "Driver_Name"),
        Connect_Url("Connect_Url", "Connect_Url"),
        User_Name("User_Name", "User_Name"),
        Initialize_Connection_Count("Initialize_Connection_Count", "Initialize_Connection_Count"),
        Max_Connection_Count("Max_Connection_Count", "Max_Connection_Count"),
        Current_Busy_Connection("Current_Busy_Connection", "Current_Busy_Connection"),
        Current_Spare_Connection("Current_Spare_Connection", "Current_Spare_Connection"),
        /**
         * The last constant has no trailing comma, and the semicolon that ends the list stands on
         * the line below.
         */
        Peak_Connection("Peak_Connection", "Peak_Connection")
        ;

        private String key;
        private String msg;

        JdbcDumpEnum(String key, String value) {
            this.key = key;
            this.msg = value;
        }

        public String getKey() {
            return key;
        }

        public String getMsg() {
            return msg;
        }
    }
}
