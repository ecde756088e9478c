package com.ms.engage.model;

import com.ms.engage.callback.IGotIMPushCallback;

import ms.imfusion.model.MModel;

/**
 * Raw chat data from the push channel, waiting to be parsed and rendered; gotImListener is told
 * of the messages.
 */
public class ChatRenderModel extends MModel {

	public String msg;
	public IGotIMPushCallback gotImListener;

	public ChatRenderModel(String id, String msg, IGotIMPushCallback gotImListener) {
		super(id);
		this.msg = msg;
		this.gotImListener = gotImListener;
	}

	@Override
	public String getName() {
		return msg;
	}
}
