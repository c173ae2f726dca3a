package com.ixvovio.share;

/** Wire Protocol API (SWP)
    Specifies all the various constants
    required to communicate with the
    client API
*/
public interface SwpAPI
{
/**
 * Protocol version number that both ends of the SWP connection must agree on.
 */
public static final int SWP_PROTO_VERSION     = 1;

/**
 * Every PDU starts with this 4-byte common header. The request or response header follows it.
 */
public static final int SWP_COMMON_HDRLEN     = 4;
public static final int SWP_REQUEST_HDRLEN    = 14;
public static final int SWP_RESPONSE_HDRLEN   = 2;

// Base header length for responses
// accounts for CONTENT_LENGTH tag + value
// with 4 byte int, don't anticipate
// content will be larger than that
public static final int REQ_HDRLEN            = 18;
/**
 * 6 = SWP_COMMON_HDRLEN (4) + SWP_RESPONSE_HDRLEN (2).
 */
public static final int RSP_HDRLEN            = 6;

/////////////////////////////////////////////////////////////////
//
//  Request command types - identify PDU type
//
/////////////////////////////////////////////////////////////////

/** reserved value, not a command **/
public static final byte REQ_NO_REQUEST                 = 0;

/////////////////////////////////////////////////////////////////
// Resource Server commands
/////////////////////////////////////////////////////////////////
public static final byte REQ_RS_REQUEST_RESOURCE        = 1;
/**
 * Command codes travel as one byte. Each server family owns its own block of values: RS 1-14, MS
 * 16-21, GS 48-59, PS 80-91, CS 0x80, QZ 0x90-0x97, FAN 0xA0-0xA7. A new code should stay inside
 * its family's block.
 */
public static final byte REQ_RS_CHECK_FOR_UPDATE        = 2;
// v2 of the API with hash value to identify which resource to download
public static final byte REQ_RS_REQUEST_RESOURCE_V2     = 3;
// Client requests local purchase say if not sure which cert one it is using
public static final byte REQ_RS_PURCHASE_RESOURCE       = 12;
  // Asks for a list of the packages/products on the RS, cert filename is name
public static final byte REQ_RS_GET_PACKAGE_LIST        = 13;
public static final byte REQ_RS_GET_CURRENT_TIME        = 14;

/////////////////////////////////////////////////////////////////
//  Matching Server commands
/////////////////////////////////////////////////////////////////

/** an 'in lobby' request **/
public static final byte REQ_MS_IN_LOBBY    = 16;
public static final byte REQ_MS_EXIT_LOBBY  = 17;
public static final byte REQ_MS_FIND_MATCH  = 18;
public static final byte REQ_MS_FIND_MATCH_BY_NAME  = 19;
/** any match response can be accept or decline **/
public static final byte REQ_MS_ACCEPT_MATCH = 20;
public static final byte REQ_MS_DECLINE_MATCH = 21;

/////////////////////////////////////////////////////////////////
//  Game Server commands  (V1 & V2)
/////////////////////////////////////////////////////////////////

/** game server requests initialize game with opponents **/
public static final byte REQ_GS_V1_INIT_GAME      = 48;
/** game server requests to see if opponent made a move **/
public static final byte REQ_GS_V1_GET_PLAY       = 49;
/** game server requests to tell opponent made a move **/
public static final byte REQ_GS_V1_SEND_PLAY      = 50;
/** game server requests to kill game off **/
public static final byte REQ_GS_V1_ABORT_GAME     = 51;

/** version 2 of the API, for handling red robot issues **/
public static final byte REQ_GS_V2_INIT_GAME      = 56;
/**
 * Each V2 code is its V1 counterpart plus 8, so 56-59 mirror 48-51.
 */
public static final byte REQ_GS_V2_GET_PLAY       = 57;
public static final byte REQ_GS_V2_SEND_PLAY      = 58;
public static final byte REQ_GS_V2_ABORT_GAME     = 59;

	// FLAG_GS_V2_IS_BOT: [bit 0] is black robot
public static final byte FLAG_GS_V2_IS_BOT        = 0x01;
	// FLAG_GS_V2_PROTO_VERSION: [bit 1:2] is v2 proto (00==red robot v1, 01==v2, 10==v3, 11==?DNE)
public static final byte FLAG_GS_V2_PROTO_VERSION = 0x01 << 1; // after changing this, mask to 0x03, before comparing
	// FLAG_GS_V2_SYNC_*: [bit 4:5] are the sync bits
public static final byte FLAG_GS_V2_SYNC_NONE     = 0x00 << 3; // after changing this, mask to 0x03, before comparing
/**
 * The sync state lives in bits 4-5: BEGIN is 0x20, CONTINUE is 0x30 and ABORT is 0x10. SYNC_NONE
 * is 0 whatever the shift. Mask a flags byte with 0x30 before comparing it to these values.
 */
public static final byte FLAG_GS_V2_SYNC_BEGIN    = 0x02 << 4; // please commit data
public static final byte FLAG_GS_V2_SYNC_CONTINUE = 0x03 << 4; // there is synchronization data, commit or move on
public static final byte FLAG_GS_V2_SYNC_ABORT    = 0x01 << 4; // snychronization more written, now there is an error and the request should fail
	// FLAG_GS_V2_OP_AND: [bit 6] is for sync data and operation  1:wait-all/send-all or 0:wait-any/send-any, ...'wait' is before 'commit', ...'send' is before 'return'
public static final byte FLAG_GS_V2_OP_AND        = 0x01 << 6; 
	// FLAG_GS_V2_OP_NEGATION: [bit 7] is for when condition on actual (all) clients does not meet requested conditions by client
public static final byte FLAG_GS_V2_OP_NEGATE     = (byte) (0x01 << 7);

// the same idea as the flag, but to aid in readability:
public static final byte GS_SYNC_WAIT_ALL  = FLAG_GS_V2_OP_AND;
/**
 * WAIT_ANY is all zero, so it can only be told apart from the other modes by testing the OP_AND
 * and OP_NEGATE bits.
 */
public static final byte GS_SYNC_WAIT_ANY  = 0x00;
/**
 * OP_NEGATE is (byte)0x80, which is -128 once widened to int. -128 | 0x40 = -64, the byte 0xC0, so
 * this still fits in a byte.
 */
public static final byte GS_SYNC_SEND_ALL  = FLAG_GS_V2_OP_NEGATE | FLAG_GS_V2_OP_AND;
/**
 * SEND_ANY is the byte 0x80. Set bit 7 marks the send modes and bit 6 picks all over any.
 */
public static final byte GS_SYNC_SEND_ANY  = FLAG_GS_V2_OP_NEGATE;

// Server sends with flags&commit==true then sets send_data to # players and commit_data to offset, then player calls
// then server tells N much data to wait for we actually sent send_data
public static final byte FLAG_GS_V2_SYNC_COMMIT =    0x01 << 4; // flip sync bit, commit

/////////////////////////////////////////////////////////////////
//  Game Server commands (V1 aliases)
/////////////////////////////////////////////////////////////////
public static final byte REQ_GS_INIT_GAME      = 48;
/**
 * These aliases must keep the same values as REQ_GS_V1_*. Changing only one side would split the
 * V1 names from their aliases.
 */
public static final byte REQ_GS_GET_PLAY       = 49;
public static final byte REQ_GS_SEND_PLAY      = 50;
public static final byte REQ_GS_ABORT_GAME     = 51;

//////////////////////////////////////////////////////////////////////////////////
//
// public possession server
//

// multi player possession requests
public static final byte REQ_PS_GET_MP_LIST              = 80;
/**
 * Possession requests are numbered consecutively from 80 to 91.
 */
public static final byte REQ_PS_GET_POSSESSION_LIST      = 81;
public static final byte REQ_PS_GET_POSSESSION_INFO      = 82;
public static final byte REQ_PS_SET_POSSESSION_INFO      = 83;
public static final byte REQ_PS_GET_MP_INFO_GAME_STATS   = 84;
public static final byte REQ_PS_SET_GAME_STATS           = 85;
public static final byte REQ_PS_GET_BUDDY_LIST           = 86;
public static final byte REQ_PS_GET_MP_SCORES            = 87;
public static final byte REQ_PS_GET_ANON_SCORES          = 88;
public static final byte REQ_PS_SUBMIT_ANON_SCORE        = 89;
public static final byte REQ_PS_SUBMIT_MULTI_ANON_SCORES = 90;
public static final byte REQ_PS_CREATE_MP                = 91;


/////////////////////////////////////////////////////////////////
//  Cached Retrieval Service commands
/////////////////////////////////////////////////////////////////
//content retrieval server, supported by many other "modules"
public static final byte REQ_CS_GET_NODES            = (byte) 0x80;

// flag encoding for REQ_CS_GET_NODES:
// bit 7:   whether to compress
// bit 5-6: image format
// bit 4:   look ahead; return child nodes
// bit 0-3: width
public static final byte FLAG_CS_COMPRESS            = (byte)(0x1 << 7);
/**
 * The image type must be read as ((flags & FLAG_CS_IMGTYPE) >> SHIFT_CS_IMGTYPE). Masking first
 * removes sign extension from the byte. For example, flags 0xC5 gives compress set, image type 2,
 * no lookahead and width 5.
 */
public static final byte FLAG_CS_IMGTYPE             = (byte)(0x3 << 5); // bit 5-6
public static final byte FLAG_CS_LOOKAHEAD           = (byte)(0x1 << 4);
/**
 * The width occupies 4 bits, so it is limited to 0-15.
 */
public static final byte FLAG_CS_SBWIDTH             = (byte) 0x0F; // bit 0-3

/**
 * The shift must match the mask position: 0x60 >> 5 = 3, the largest image type.
 */
public static final int  SHIFT_CS_IMGTYPE            = 5;
public static final int  SHIFT_CS_SBWIDTH            = 0;

/////////////////////////////////////////////////////////////////
//  Quiz Server commands
/////////////////////////////////////////////////////////////////

public static final byte REQ_QZ_GET_SUMMARY    = (byte) 0x90;
public static final byte REQ_QZ_GET_QUIZ       = (byte) 0x91;
public static final byte REQ_QZ_GET_ANSWER     = (byte) 0x92;
public static final byte REQ_QZ_GET_SCHEME     = (byte) 0x93;
public static final byte REQ_QZ_GET_CONTENT    = (byte) 0x94;
public static final byte REQ_QZ_SUBMIT         = (byte) 0x95;
public static final byte REQ_QZ_REGISTER       = (byte) 0x96;
public static final byte REQ_QZ_GET_LEADERBOARD= (byte) 0x97;


/////////////////////////////////////////////////////////////////
//  Fantasy Server commands
/////////////////////////////////////////////////////////////////

public static final byte REQ_FAN_SUBMIT_SIGNUP =    (byte) 0xA0;
public static final byte REQ_FAN_SUBMIT_ROSTER =    (byte) 0xA1;
public static final byte REQ_FAN_GET_TEAM_DATA =    (byte) 0xA2;
public static final byte REQ_FAN_GET_MY_TEAM =      (byte) 0xA3;
public static final byte REQ_FAN_GET_PLAYER_STATS = (byte) 0xA4;
public static final byte REQ_FAN_GET_PLAYER_DETAILS = (byte) 0xA5;
public static final byte REQ_FAN_GET_LEADERBOARD =  (byte) 0xA6;
public static final byte REQ_FAN_SUBMIT_LOGIN =     (byte) 0xA7;


// for optional request stuff
public static final byte REQ_IN_OPTIONAL_HEADER       = (byte)0xFF;
/**
 * An optional header is flagged by the marker byte 0xFF. A sub-type byte from these values follows
 * it.
 */
public static final byte REQ_OPT_EXTENDED_COMMAND     = (byte)0x01;
public static final byte REQ_OPT_DISPLAY_INFO         = (byte)0x02;
/**
 * The display info payload is exactly 8 bytes.
 */
public static final int  REQ_OPT_DISPLAY_INFO_LENGTH  = 8;

/////////////////////////////////////////////////////////////////
//
//  Response command types - identify PDU type
//
/////////////////////////////////////////////////////////////////

/** reserved value, not a response **/
public static final byte RSP_NO_RESPONSE                = 0;

/////////////////////////////////////////////////////////////////
//  Resource Server responses
/////////////////////////////////////////////////////////////////
public static final byte RSP_RS_RESOURCE_DATA           = 1;
/**
 * Response codes reuse the same numeric space as requests. They are told apart only by direction.
 */
public static final byte RSP_RS_CURRENT_TIME            = 2;
public static final byte RSP_RS_PACKAGE_LIST            = 3;
public static final byte RSP_RS_PURCHASE_CONFIRMED      = 4;
public static final byte RSP_RS_PURCHASE_PENDING        = 5;
public static final byte RSP_RS_PURCHASE_FAILED         = 6;
public static final byte RSP_RS_RESOURCE_DATA_V2        = 7;
/////////////////////////////////////////////////////////////////
//  Matching Server responses
/////////////////////////////////////////////////////////////////

/** in response to a 'in lobby' request (generic ack) **/
public static final byte RSP_MS_ACK                    = 16;
public static final byte RSP_MS_PENDING                = 17;
public static final byte RSP_MS_MATCH_SIMPLE           = 18;
public static final byte RSP_MS_NO_MATCH               = 19;
public static final byte RSP_MS_GAME                   = 20;
public static final byte RSP_MS_MATCH_MULTIPLE         = 21;

/////////////////////////////////////////////////////////////////
//  Game Server responses
/////////////////////////////////////////////////////////////////

/** generic ack (e.g. arguments accepted) **/
public static final byte RSP_GS_ACK                    = 48;
/** game server responses "your opponent has not gone" **/
public static final byte RSP_GS_PENDING                = 49;
/** game server responses with "here is the play, prolly no response needed" **/
public static final byte RSP_GS_PLAY_DATA              = 50;
/**
 * Sits at 56, the same value as REQ_GS_V2_INIT_GAME.
 */
public static final byte RSP_GS_INIT_DATA              = 56;


/////////////////////////////////////////////////////////////////
//  Possession Server responses
/////////////////////////////////////////////////////////////////

public static final byte RSP_PS_ACK                    = 80;
public static final byte RSP_PS_MP_LIST                = 81;
public static final byte RSP_PS_POSSESSION_LIST        = 82;
public static final byte RSP_PS_POSSESSION_INFO        = 83;
public static final byte RSP_PS_MP_INFO_GAME_STATS     = 84;
public static final byte RSP_PS_BUDDY_LIST             = 85;
public static final byte RSP_PS_MP_SCORES              = 86;
public static final byte RSP_PS_ANON_SCORES            = 87;
public static final byte RSP_PS_ATTR_GAME_STATS        = 88;

/////////////////////////////////////////////////////////////////
//  Cached Retrieval Service Cache
/////////////////////////////////////////////////////////////////

public static final byte RSP_CS_NODE_DATA          = (byte) 0x80;

/////////////////////////////////////////////////////////////////
//  Quiz Service Cache
/////////////////////////////////////////////////////////////////

public static final byte RSP_QZ_SUMMARY          = (byte) 0x90;
public static final byte RSP_QZ_QUIZ             = (byte) 0x91;
public static final byte RSP_QZ_ANSWER           = (byte) 0x92;
public static final byte RSP_QZ_SCHEME           = (byte) 0x93;
public static final byte RSP_QZ_CONTENT          = (byte) 0x94;
public static final byte RSP_QZ_OKAY             = (byte) 0x95;
public static final byte RSP_QZ_REGISTERED       = (byte) 0x96;
public static final byte RSP_QZ_LEADERBOARD      = (byte) 0x97;
public static final byte RSP_QZ_OUT_OF_SYNC      = (byte) 0x98;


/////////////////////////////////////////////////////////////////
//  Fantasy Service Cache
/////////////////////////////////////////////////////////////////

public static final byte RSP_FAN_SIGNUP         = (byte) 0xA0; 
public static final byte RSP_FAN_ROSTER         = (byte) 0xA1;
public static final byte RSP_FAN_TEAM_DATA      = (byte) 0xA2;
public static final byte RSP_FAN_MY_TEAM        = (byte) 0xA3;
public static final byte RSP_FAN_PLAYER_STATS   = (byte) 0xA4;
public static final byte RSP_FAN_PLAYER_DETAILS = (byte) 0xA5;
public static final byte RSP_FAN_LEADERBOARD    = (byte) 0xA6;
public static final byte RSP_FAN_LOGIN          = (byte) 0xA7;


/////////////////////////////////////////////////////////////////
//  Error responses
/////////////////////////////////////////////////////////////////
public static final byte RSP_ERR_GENERAL_ERROR          = (byte)-7;
/**
 * Error codes are negative bytes from -7 to -2.
 */
public static final byte RSP_ERR_SERVER_ERROR           = (byte)-6;
public static final byte RSP_ERR_INVALID_AUTH           = (byte)-5;
public static final byte RSP_ERR_INVALID_COMMAND        = (byte)-4; // or argument

/** not a legal request **/
public static final byte RSP_ERR_OUT_OF_SEQUENCE        = (byte)-3;
/** requires a shutdown on the server -- not implemented yet **/
public static final byte RSP_ERR_FATAL_ERROR            = (byte)-2;
/**
 * As a signed byte, 0xFF is -1, which sits right next to the error codes. Test for it explicitly
 * before treating a negative value as an error.
 */
public static final byte RSP_EXT_OPTIONAL_HEADER        = (byte)0xFF;

///////////////////////////////////////////////////////////////////
// Compression, bitwise stuff
///////////////////////////////////////////////////////////////////
public static final byte REQ_MASK_CONN                  = 0x03;
/**
 * Request flag layout: bits 0-1 hold the connection type (a CONN_* value), bit 2 is little-endian,
 * bits 3-4 hold the image type (shift 3) and bit 5 is compress.
 */
public static final byte REQ_MASK_LITTLE                = 0x04;
public static final byte REQ_MASK_IMGTYPE               = 0x18;
public static final byte REQ_MASK_COMPRESS              = 0x20; 
/**
 * Responses use bit 7 for compression, not bit 5 as requests do.
 */
public static final byte RSP_MASK_COMPRESS              = (byte)0x80;
/**
 * For example, a flags byte of 0x10 gives (0x10 & 0x18) >> 3 = 2, which is IMGTYPE_JPG.
 */
public static final int  REQ_SHIFT_IMGTYPE              = 3;
public static final int  IMGTYPE_PNG                    = 0;
public static final int  IMGTYPE_BMP                    = 1;
public static final int  IMGTYPE_JPG                    = 2;
public static final int  IMGTYPE_RESERVED               = 3;
/**
 * This array is indexed by the IMGTYPE_* values 0-3, so its order must match them.
 */
public static final String [] IMGTYPE_EXT = { "png","bmp","jpg","xxx" };

///////////////////////////////////////////////////////////////////
// Connection type codes
// but all done over single TCP connection
///////////////////////////////////////////////////////////////////
public static final byte CONN_REQUEST_RESPONSE = 0;
/**
 * All connection types must fit in the 2 bits of REQ_MASK_CONN, which allows 0-3.
 */
public static final byte CONN_KEEP_ALIVE       = 1;
public static final byte CONN_DATAGRAM         = 2;

///////////////////////////////////////////////////////////////////
// Signal codes
///////////////////////////////////////////////////////////////////
public static final byte SIG_PENDING              = 4;
/**
 * Signal codes run from 4 to 7.
 */
public static final byte SIG_SENT_RECEIVED        = 5;
public static final byte SIG_RESPONSE_AVAILABLE   = 6;
public static final byte SIG_RESPONSE_COMING      = 7;

///////////////////////////////////////////////////////////////////
// proxy contact info
///////////////////////////////////////////////////////////////////
public static final int  PROXY_DEFAULT_PORT    = 8800;
/**
 * Each service port is PROXY_DEFAULT_PORT plus its offset. For example, SWP is 8800 + 2 = 8802.
 */
public static final int  HTTP_PORT_OFFSET      = 0; // default is 8800
public static final int  DATAGRAM_PORT_OFFSET  = 1; // default is 8801
public static final int  SWP_PORT_OFFSET       = 2; // default is 8802

///////////////////////////////////////////////////////////////////
// STATS API
// always receives request in FORM -- too hard to parse binary
// will always respond in SWP
///////////////////////////////////////////////////////////////////
public static final int  REQ_STAT_GET_SUMMARY      = 0x70; // 112
/**
 * These are ints but hold one-byte codes 0x70-0x74. They are compared against the unsigned byte
 * value.
 */
public static final int  REQ_STAT_SUBMITSCORE      = 0x71;
public static final int  REQ_STAT_REGISTER_USER    = 0x72;
public static final int  REQ_STAT_GET_LEADERBOARD  = 0x73;
public static final int  REQ_STAT_UPDATE_PROFILE   = 0x74;
/**
 * (byte)0x85 widens to the int -123, not 133. Compare it against a signed byte read from the
 * stream, not a masked one.
 */
public static final int  REQ_STAT_GET_BUDDIES      = (byte) 0x85;
public static final int  REQ_STAT_SET_BUDDY        = (byte) 0x86;

public static final int  RSP_STAT_SUMMARY          = 0x70; // 112
public static final int  RSP_STAT_OKAY             = 0x71;
public static final int  RSP_STAT_REGISTER_USER    = 0x72;
/**
 * 0x74 is also REQ_STAT_UPDATE_PROFILE's value. Responses are matched only by direction.
 */
public static final int  RSP_STAT_GET_LEADERBOARD  = 0x74;
public static final int  RSP_STAT_BUDDIES          = (byte) 0x85;

///////////////////////////////////////////////////////////////////
// CHAT (waiting room) API
// always receives request in FORM -- too hard to parse binary
// will always respond in SWP
///////////////////////////////////////////////////////////////////
public static final int  REQ_ROOM_GET_SUMMARY      = 0x75; // 117
public static final int  REQ_GET_ROOM              = 0x76;
public static final int  REQ_ROOM_GET_TYPES        = 0x77;
public static final int  REQ_ROOM_EXIT             = 0x78;
/**
 * (byte)0x84 widens to -124.
 */
public static final int  REQ_GET_ROOM_OPPN         = (byte) 0x84;

public static final int  RSP_ROOM_SUMMARY          = 0x75; // 117
public static final int  RSP_ROOM                  = 0x76;
public static final int  RSP_ROOM_TYPES            = 0x77;
public static final int  RSP_ROOM_OKAY             = 0x78;
public static final int  RSP_ROOM_WAIT             = 0x79;

///////////////////////////////////////////////////////////////////
// GAME api (chat when in game)
// always receives request in FORM -- too hard to parse binary
// will always respond in SWP
///////////////////////////////////////////////////////////////////
public static final int  REQ_GAME_JOIN             = (byte) 0x80;     // join game
/**
 * These are cast through byte, so 0x81 is -127 and so on. They share values with REQ_CS_GET_NODES
 * and the other 0x8x codes, and are told apart by the API that receives them.
 */
public static final int  REQ_GAME_POST_MSG         = (byte) 0x81;     // post CSV message to match
public static final int  REQ_GAME_GET_MSG          = (byte) 0x82;     // get messages posted by opponent
public static final int  REQ_PLYR_BAIL_OUT         = (byte) 0x83;
public static final int  REQ_GAME_ROOMS_STAT       = (byte) 0x87;
public static final int  REQ_GAME_POST_MSG_VER_2   = (byte) 0x88;
public static final int  REQ_GAME_GET_MSG_VER_2    = (byte) 0x89;


/**
 * -128, the same value as RSP_CS_NODE_DATA.
 */
public static final int  RSP_GAME_OKAY             = (byte) 0x80;
public static final int  RSP_GAME_POST_MSG         = (byte) 0x81;
public static final int  RSP_GAME_MEG              = (byte) 0x82;     // either there is a message, or message is pending
public static final int  RSP_PLYR_BAIL_OUT         = (byte) 0x83;
public static final int  RSP_GAME_ROOMS_STAT       = (byte) 0x87;
public static final int  RSP_GAME_POST_MSG_VER_2   = (byte) 0x88;
public static final int  RSP_GAME_MSG_VER_2        = (byte) 0x89;
}
