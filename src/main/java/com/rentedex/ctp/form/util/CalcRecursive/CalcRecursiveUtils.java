/*
 * Detects cycles in a graph of named nodes by depth-first search. getCalcRecursiveResult wraps a
 * name-to-child-names map in a prvContext and builds a factory whose nodes load their children
 * from that map on demand. It then runs calcRecursive from every key, sharing one CalcInfo across
 * the runs. CalcInfo keeps the names already proven acyclic across runs, the names on the current
 * path, and a stack of that path. When a cycle is found, the stack is left holding the path plus
 * the repeated node, and that path is reported per start name.
 */
package com.rentedex.ctp.form.util.CalcRecursive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/*
 * 
 * 使用总结
 * 1.定义自己的prvContext
 * 2.创建接口实现类 实现INamedObj接口
 * 3.创建INameObj工厂类，定义create方法返回接口的对象
 * 
 */

/*
 * 
 * 函数计算递归检测
 * 
 */

public class CalcRecursiveUtils {
	/*
	 * aName 名称 aCalcInfo 用来记录入参的参数集
	 */
	private static final <T> boolean calcRecursive(String aName, CalcInfo<T> aCalcInfo) {

		if (aCalcInfo == null)
			throw new RuntimeException("aCalcInfo is null!");

		// Clearing only the path state keeps fCalcFinished, so a later root skips nodes an earlier
		// root already proved acyclic.
		aCalcInfo.reset();// 每次调用之前 首先先清空入参

		INamedObj<T> fRoot = aCalcInfo.fFactory.create(aName, aCalcInfo.fContext);

		// Null means the node is neither finished nor on the path, false means it is already
		// finished, and true means it closes a cycle.
		Boolean result = calcRecursive_CurrentNode(fRoot, aCalcInfo);

		if (result == null) {// 当前节点 不存在于已完成计算的列表和正在计算的列表：则递归计算节点的子节点

			result = calcRecursive_ChildNodes(fRoot, aCalcInfo);
		} else if (result == false)// result false 当前节点已计算完成 无环;result true 有环
		{
			// This branch is reached only when the root is already in fCalcFinished, so the put
			// just re-records it under the same name.
			aCalcInfo.fCalcFinished.put(fRoot.getName(), fRoot);
		}

		return result;
	}

	/*
	 * 返回一个经过计算的节点的值
	 * 
	 * aNode 当前节点 aCalcInfo 入参
	 */
	private static final <T> Boolean calcRecursive_CurrentNode(INamedObj<T> aNode, CalcInfo<T> aCalcInfo) {
		if (aNode == null)
			throw new RuntimeException("aNode is null!");
		if (aCalcInfo == null)
			throw new RuntimeException("aCalcInfo is null!");

		String fNodeName = aNode.getName();// 获取当前节点名称
		/*
		 * fCalcFinished 表示计算完成的节点 呈hashMap型 以名称为键
		 */
		INamedObj<T> ftempNode = aCalcInfo.fCalcFinished.get(fNodeName);
		// A finished node and everything below it are known to be acyclic, so the search does not
		// descend into it again.
		if (ftempNode != null)// 节点已计算完成 无环
		{
			return false;
		}

		/*
		 * fInCalc 表示当前计算路径上的节点
		 */
		ftempNode = aCalcInfo.fInCalc.get(fNodeName);
		// The lookup is by name, not identity, because the factory builds a new object each time a
		// name is referenced.
		if (ftempNode != null)// 同名的节点的存在 则循环递归存在
		{
			// The stored node is pushed, not aNode, so for A -> B -> A the stack reads A, B, A and
			// the path ends where it began.
			aCalcInfo.fCalcStack.push(ftempNode);// 压入栈 便于后期返回递归路径
			return true;
		}
		return null;// 表示什么都没有
	}

	/*
	 * 递归计算父节点的子节点
	 * 
	 * aParentNode 父节点 aCalcInfo 入参参数
	 */
	private static final <T> boolean calcRecursive_ChildNodes(INamedObj<T> aParentNode, CalcInfo<T> aCalcInfo) {

		aCalcInfo.fCalcStack.push(aParentNode);// 将父节点放到栈里
		aCalcInfo.fInCalc.put(aParentNode.getName(), aParentNode);// 1.将父节点放到
																	// 名称-节点
																	// map中
		boolean result = calcRecursive_ChildNodesLoop(aParentNode, aCalcInfo);// 调用循环遍历子节点的方法
		aCalcInfo.fInCalc.remove(aParentNode.getName());// 2.计算结束后从正在计算的map中移除
		if (result == false)// 若当前无环
		{
			aCalcInfo.fCalcFinished.put(aParentNode.getName(), aParentNode);// 将无环的节点放进无环节点map中
			// Every acyclic node deeper down has already popped itself, so the top must be this
			// node; any other node means push and pop went out of step.
			INamedObj<T> fTempNode = aCalcInfo.fCalcStack.pop();// 若无环则递归路径里不保存信息
			if (fTempNode != aParentNode)
				throw new RuntimeException("node stack error!");
		}

		return result;

	}

	/*
	 * 循环遍历所有的子节点并计算
	 */
	private static final <T> boolean calcRecursive_ChildNodesLoop(INamedObj<T> aParentNode, CalcInfo<T> aCalcInfo) {

		// Children must be loaded before getChildCount, which reports 0 until they are.
		aParentNode.loadChildInfo(aCalcInfo.fFactory, aCalcInfo.fContext);
		if (aParentNode.getChildCount() <= 0)// 若父节点不存在子节点 直接返回无环
			return false;

		for (int i = 0; i < aParentNode.getChildCount(); i++) {
			INamedObj<T> fItemNode = aParentNode.getChildByIndex(i);// 获取子节点的值
			Boolean result = calcRecursive_CurrentNode(fItemNode, aCalcInfo);// 判断子节点是否存在
			if (result == null)
				result = calcRecursive_ChildNodes(fItemNode, aCalcInfo);// 该子节点不存在已完成计算的列表中和正在计算的列表中则继续向下递归
			// The loop stops at the first cycle and leaves the stack holding that path; nodes on
			// it are never marked finished.
			if (result == true)// 返回值为真表示有环即递归停止循环 返回值为假 则继续循环
			{
				return result;
			}
		}

		return false;
	}

	private static final <T> CalcInfo<T> makeCalcInfo(INamedObjFactory<T> aFactory, T aContext) {
		if (aFactory == null)
			throw new RuntimeException("Factory is null!");

		CalcInfo<T> result = new CalcInfo<T>(aFactory, aContext);

		return result;
	}

	/**
	 * findByName returns the child-name list stored for aName in fMap, or null when the name is
	 * not a key.
	 */
	private static class prvContext {
		HashMap<String, ArrayList<String>> fMap;

		public ArrayList<String> findByName(String aName) {
			ArrayList<String> result = fMap.get(aName);
			if (result != null) {
				return result;
			}
			return null;
		}
	}

	/**
	 * Holds the shared state for one cycle search. The factory and context are fixed, and the two
	 * maps and the stack are reused across roots.
	 */
	private static class CalcInfo<T> {

		private HashMap<String, INamedObj<T>> fCalcFinished;// 已完成计算的节点
		private HashMap<String, INamedObj<T>> fInCalc;// 正在计算的节点
		private Stack<INamedObj<T>> fCalcStack;
		private T fContext;// 表示存储所有的数据
		private INamedObjFactory<T> fFactory;

		public CalcInfo(INamedObjFactory<T> aFactory, T aContext) {

			// 存放入参
			this.fFactory = aFactory;
			this.fContext = aContext;

			// 开辟内存空间
			this.fCalcFinished = new HashMap<String, INamedObj<T>>();
			this.fInCalc = new HashMap<String, INamedObj<T>>();
			this.fCalcStack = new Stack<INamedObj<T>>();// 用来保存递归路径

		}

		private final void reset() {

			fCalcStack.clear();
			fInCalc.clear();

		}

		/**
		 * Joins the stack from bottom to top, quoting each name, giving for example 'A' -> 'B' ->
		 * 'A'.
		 */
		public String getRecursivePath() {
			StringBuilder result = new StringBuilder();

			for (int i = 0; i < fCalcStack.size(); i++) {
				INamedObj<T> fItem = fCalcStack.get(i);
				if (i != 0)
					result.append(" -> ");
				result.append("'");
				result.append(fItem.getName());
				result.append("'");

			}

			return result.toString();
		}

	}

	/*
	 * 获取递归数值
	 * 
	 * fMap hashMap 类型 参数为所有节点名称及其子节点名称
	 */
	public static HashMap<String, Object> getCalcRecursiveResult(HashMap<String, ArrayList<String>> fMap,
			boolean needAll) {
		prvContext fContext = new prvContext();// 初始化存储数据
		fContext.fMap = fMap;

		INamedObjFactory<prvContext> fFactory = new INamedObjFactory<prvContext>() {
			@Override
			public INamedObj<prvContext> create(String aName, prvContext aContext) {
				NamedObj<prvContext> result = new NamedObj<prvContext>(aName) {
					@Override
					public void loadChildInfo(INamedObjFactory<prvContext> aFactory, prvContext aContext) {
						// A non-null list means this node object has already loaded its children,
						// so each object loads them at most once.
						if (fList != null)
							return;

						fList = new ArrayList<INamedObj<prvContext>>();// 分配内存
						ArrayList<String> fChilds = aContext.findByName(fName);// 通过上下文获取子节点
						// When the name has no entry or an empty list, fList stays an empty list
						// and the node counts as a leaf.
						if (fChilds != null && fChilds.size() > 0) {

							for (int i = 0; i < fChilds.size(); i++) {
								String fChildName = fChilds.get(i);
								fList.add(aFactory.create(fChildName, aContext));
							}
							return;
						}
					}
				};
				return result;
			}
		};
		CalcInfo<prvContext> fCalcInfo = makeCalcInfo(fFactory, fContext);
		Boolean hasLoop = false;
		HashMap<String, Object> calcResult = new HashMap<String, Object>();
		HashMap<String, String> recursivePath = new HashMap<String, String>();
		// Names that appear only as children are reached through their parents. Start order
		// follows HashMap iteration.
		for (String name : fMap.keySet()) {
			boolean result = calcRecursive(name, fCalcInfo);
			if (!result) {
				continue;
			} else {
				hasLoop = true;
				recursivePath.put(name, fCalcInfo.getRecursivePath());
				// With needAll false, the search stops at the first root that reaches a cycle, so
				// at most one path is reported.
				if (!needAll)
					break;
			}
		}
		calcResult.put("result", hasLoop);
		if (hasLoop) {
			calcResult.put("recursivePath", recursivePath);
		}
		// Clears the stack and in-progress map. fCalcInfo is not returned, so the reset only drops
		// leftover path state.
		fCalcInfo.reset();
		return calcResult;
	}
}
