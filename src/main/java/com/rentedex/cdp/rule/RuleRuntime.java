/*
 * Keeps a process-wide registry of scenarios keyed by name, and starts them. Scenarios enter
 * through create, or through load, which reads rule files from a directory and calls create for
 * each. execute by name looks the scenario up and starts it. ScenarioImpl.start runs the work on a
 * new thread, so execute returns before the rule and executions finish.
 */
package com.rentedex.cdp.rule;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.event.EventThreadServer;
import com.rentedex.ctp.thread.ThreadManager;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tools.ant.DirectoryScanner;

/**
 * 
 * <pre>
 * 规则运行时类
 * </pre>
 */
public class RuleRuntime {

	/** 缺省的日志输出 */
	private final static Log LOG = LogFactory.getLog(RuleRuntime.class);

	/** 场景容器 */
	private static Map<String, Scenario> scenarioes = new ConcurrentHashMap<String, Scenario>();

	/**
	 * Shared with ScenarioImpl, which looks up its thread port by this name, so both must use the
	 * same value.
	 */
	static final String THREAD_NAME = "Rule Execute";

	static {
		try {
			// Runs once when the class is initialized; a failure is only logged, so the class
			// still loads and scenarios can still be registered.
			ThreadManager.startServer(THREAD_NAME,
					EventThreadServer.class, null, "规则执行线程", 50);
		} catch (Exception e) {
			LOG.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 
	 * <pre>
	 * 执行场景
	 * 
	 * @param scenario
	 * @param ctx
	 * @throws BusinessException
	 * </pre>
	 */
	public static void execute(Scenario scenario, Context ctx)
			throws BusinessException {
		scenario.start(ctx);
	}

	/**
	 * 
	 * <pre>
	 * 加载规则
	 * 
	 * @param basePath
	 * @throws IOException
	 * </pre>
	 */
	public static void load(String basePath) throws IOException {
		File dir = new File(basePath);
		DirectoryScanner ds = new DirectoryScanner();
		ds.setBasedir(dir);
		// In Ant pattern syntax a single * does not cross directories, so only .rl files directly
		// inside basePath are found.
		ds.setIncludes(new String[] { "*.rl" });
		ds.scan();
		String[] files = ds.getIncludedFiles();
		for (String rl : files) {

			try {
				// Each file must hold a JSON object with a string under name, a script string
				// under rule and a list of execution class names under execution.
				String json = FileUtils.readFileToString(
						new File(dir.getAbsolutePath() + File.separator + rl),
						"UTF-8");
				Map rule = JSONUtil.parseJSONString(json, Map.class);
				String name = (String) rule.get("name");
				String script = (String) rule.get("rule");
				List<String> executionNames = (List<String>) rule
						.get("execution");
				Execution[] executions = new Execution[executionNames.size()];
				for (int i = 0; i < executionNames.size(); i++) {
					// Each class is loaded by its full name, must implement Execution for the
					// cast, and must have an accessible no-argument constructor.
					Class<?> clazz = Class.forName(executionNames.get(i));
					executions[i] = (Execution) clazz.newInstance();
				}
				create(name, new ScriptRule(script), executions);

			} catch (Throwable e) {
				LOG.error("加载规则出错：" + rl + " " + e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * 
	 * <pre>
	 * 根据名称执行场景
	 * 
	 * @param scenarioName
	 * @param ctx
	 * @throws BusinessException
	 * </pre>
	 */
	public static void execute(String scenarioName, Context ctx)
			throws BusinessException {
		Scenario scenario = getScenario(scenarioName);
		if (scenario == null) {
			throw new BusinessException("指定名称的场景不存在："+scenarioName);
		}
		scenario.start(ctx);
	}

	/**
	 * 
	 * <pre>
	 * 根据名称取得场景
	 * 
	 * @param name
	 * @return
	 * </pre>
	 */
	public static Scenario getScenario(String name) {
		return scenarioes.get(name);
	}

	/**
	 * 
	 * <pre>
	 * 注册一个场景
	 * 
	 * @param name
	 * @param rule
	 * @param executions
	 * @throws BusinessException
	 * </pre>
	 */
	public static Scenario create(String name, Rule rule, Execution... executions)
			throws BusinessException {
		// Names are unique: the first registration wins, and a later one with the same name throws
		// and leaves the stored scenario unchanged.
		if (getScenario(name) != null) {
			throw new BusinessException("指定名称的场景已存在，请修改名称。");
		}
		Scenario scenario = createScenario(name, rule, executions);
		scenarioes.put(name, scenario);
		return scenario;
	}
	
	public static void schedule(String scenarioName, String cronExpression, String beanName) throws BusinessException{
		
	}

	/**
	 * 
	 * <pre>
	 * 创建场景
	 * 
	 * @param name
	 * @param rule
	 * @param executions
	 * @return
	 * </pre>
	 */
	private static Scenario createScenario(String name, Rule rule,
			Execution... executions) {
		// Executions are bound in argument order, which is the order RuleExecuteThread runs them
		// in.
		Scenario scenario = new ScenarioImpl(name, rule);
		for (Execution execution : executions) {
			scenario.bind(execution);
		}
		return scenario;
	}
}
