-- The metabase schema, applied when the agent first opens the metabase; H2 and PostgreSQL take it,
-- and applying it again leaves the tables and their rows as they are.

-- Metadata nodes: NODE_TYPE is one of the types of inform.agent.mtd.nodes.Node, CONTENT the
-- node's tagged content.
create table if not exists MTD_NODES (
	ID double precision primary key,
	NODE_TYPE integer not null,
	NAME varchar(255) not null,
	CONTENT bytea
);

-- Single-use tickets of TicketEngine (MetadataNodeReader.mtdTicketsTableName).
create table if not exists MTD_TICKETS (
	ID double precision primary key,
	IP_ADDRESS varchar(64) not null,
	OP_CODE integer not null,
	NODE_ID double precision not null,
	USER_ID double precision not null,
	SESSION_ID double precision not null,
	KEY varchar(64) not null,
	CREATION_TIME timestamp not null
);

-- Table descriptors: NAME is the SQL name of a table whose rows are keyed by an ID column of
-- type double precision; DB_ID 0 is the metabase.
create table if not exists MTD_TABLES (
	ID double precision primary key,
	NAME varchar(128) not null,
	DB_ID integer default 0 not null
);

-- Field descriptors: NAME is the SQL column name, DATA_TYPE an id of DataType.getDataTypeById.
create table if not exists MTD_FIELDS (
	TABLE_ID double precision not null,
	ID integer not null,
	NAME varchar(128) not null,
	DATA_TYPE integer not null,
	primary key (TABLE_ID, ID)
);
