package com.rentedex.ctp.plugin.sensor.daemon;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.monitor.http.HttpClientTemplate;
import com.rentedex.ctp.plugin.sensor.domain.Command;
import com.rentedex.ctp.plugin.sensor.domain.Mailer;
import com.rentedex.ctp.plugin.sensor.domain.MessageQueue;
import com.rentedex.ctp.plugin.sensor.domain.Task;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.List;

public class SentJob extends Thread {
	private String sInterval;

	public SentJob(String sInterval) {
		this.sInterval = sInterval;
		super.setName("sensor-sent-" + sInterval);
	}

	public void run() {
		long interval = Long.parseLong(
				sInterval);
		List<String[]> messageList = null;
		while (true) {
			messageList = MessageQueue.getInstance().popQ(sInterval);
			for(String[] ma:messageList){
				sentMessage(ma);
			}
			try {
				sleep(interval*1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void sentMessage(String[] ma) {
		String mailer = null;
		if (ma[2].equalsIgnoreCase("kv")) {
			mailer = envelope(ma);
			String[][] keyValuePar = { { "mailer", mailer }, { "monitorJson", ma[3] } };
			System.out.println(mailer);
			System.out.println(ma[3]);
			String command = new HttpClientTemplate().postForm(SystemProperties.getInstance().getProperty("monitor.statusurl"), keyValuePar);
			if (command != null) {
				this.execute(command);
			}
		} else if (ma[2].equalsIgnoreCase("file")) {
			new HttpClientTemplate().upload(SystemProperties.getInstance().getProperty("monitor.statusurl"), ma[3], mailer);
		}
	}

	private void execute(String command) {
		Task.getInstance().execute((Command) JSONUtil.parseJSONString(command, Command.class));
	}

	private String envelope(String[] ma) {
		Mailer m = new Mailer();
		m.setSn(ma[0]);
		m.setV(ma[1]);
		m.setCt(ma[2]);
		return JSONUtil.toJSONString(m);
	}

}
