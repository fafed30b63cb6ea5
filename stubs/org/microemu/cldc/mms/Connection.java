// Stand-in for the operator's message centre: MicroEmulator's Connector opens it for
// mms:// addresses; it is the sms:// stand-in, which sends both kinds of message.
package org.microemu.cldc.mms;

public class Connection
extends org.microemu.cldc.sms.Connection
{
}
