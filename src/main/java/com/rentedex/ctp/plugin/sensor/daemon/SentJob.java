package com.rentedex.ctp.plugin.sensor.daemon;

import com.rentedex.ctp.monitor.http.HttpSocketClientTemplate;
import com.rentedex.ctp.plugin.sensor.domain.Command;
import com.rentedex.ctp.plugin.sensor.domain.Mailer;
import com.rentedex.ctp.plugin.sensor.domain.MessageQueue;
import com.rentedex.ctp.plugin.sensor.domain.Task;
import com.rentedex.ctp.util.json.JSONUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SentJob extends Thread{

	private static Log log = LogFactory.getLog(SentJob.class);
	private static String sensorUrl = "http://telemetry.example:8081/collector/c/collection";
	private String sInterval;
	private boolean runningFalg;
	
	public SentJob(){}

	public boolean isRunningFalg() {
		return runningFalg;
	}



	public void setRunningFalg(boolean runningFalg) {
		this.runningFalg = runningFalg;
	}



	public SentJob(boolean runningFalg){
		this.runningFalg = runningFalg;
	}
	
	public SentJob(String sInterval){
		this.sInterval = sInterval;
		
		super.setName("sensor-sent-" + sInterval);
	}
	
	@Override
	public void run(){
		long interval = Long.parseLong(sInterval);
		while(isRunningFalg()){
			for(String[] ma : MessageQueue.getInstance().popQ(sInterval)){
				sentMessage(ma);
			}
			
			try {
				sleep(interval * 1000);
			} catch (InterruptedException e) {
				log.error(e, e.fillInStackTrace());
			}
		}
	}
	
	public void sentMessage(String[] ma){
		
		log.info("传感器发送数据：");
		
		String mailer = null;

		if(ma[2].equalsIgnoreCase("kv")){
			mailer = envelope(ma);
			String[][] keyValuePar = { 
					{	"mailer", mailer	}, 	// mailer
					{ 	"monitorJson", ma[3]	} 	// monitorJson
			};
			String command = new HttpSocketClientTemplate().postForm(sensorUrl, keyValuePar);
			if(command != null)
				execute(command);
		}else if(ma[2].equalsIgnoreCase("file")){//MIME-TYPE: 判断是否上传的是文件
			// 执行文件上传
			new HttpSocketClientTemplate()
			.upload(sensorUrl, ma[3], mailer);
		}
	}
	
	private void execute(String command){
		Task.getInstance().execute(JSONUtil.parseJSONString(command, Command.class));
	}
	
	private String envelope(String[] ma){
		Mailer m = new Mailer();
		m.setSn(ma[0]);
		m.setV(ma[1]);
		m.setCt(ma[2]);
		return JSONUtil.toJSONString(m);
	}
}
