/*
 * Message kinds nodes exchange, covering joins, node requests, table creation and data put, get
 * and remove.
 */
package es.upm.dit.sdcn_cnvr.dht;

import java.io.Serializable;

public enum OperationEnum implements Serializable{
	ADD,
	UPDATE,
	REQUEST_NODE,
	RESPONSE_NODE,
	CREATE_TABLE,
	PUT,
	UPDATE_PUT,
	GET,
	REMOVE_DATA,
	UPDATE_REMOVE_DATA,
	CREATE_DATA,
	SEND_DATA
}
