// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

/**
 * What a group tips message reports. This stand-in's group calls send Join (create, invite), Kick,
 * Quit and ModifyGroupInfo (rename); the others have no call here that causes them.
 */
public enum TIMGroupTipsType {
    Join, Quit, Kick, SetAdmin, CancelAdmin, ModifyGroupInfo, ModifyMemberInfo
}
