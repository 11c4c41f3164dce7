-- 药品、地区和药物警示的只读数据库（MedicineDao 读取），DatabaseFileHelper 从 res/raw/eksp_data.db 复制。
-- 生成：rm -f src/main/res/raw/eksp_data.db; sqlite3 src/main/res/raw/eksp_data.db < src/main/sql/eksp_data.sql

-- 药品：首字母大写，拼音小写全拼
CREATE TABLE eksp_medicines (_id INTEGER PRIMARY KEY, eksp_mid TEXT, eksp_name_zh TEXT, eksp_name_firshletter TEXT, eksp_pinyin TEXT, eksp_en TEXT);
INSERT INTO eksp_medicines VALUES
 (1, 'M001', '阿莫西林', 'AMXL', 'amoxilin', 'Amoxicillin'),
 (2, 'M002', '阿司匹林', 'ASPL', 'asipilin', 'Aspirin'),
 (3, 'M003', '布洛芬', 'BLF', 'buluofen', 'Ibuprofen'),
 (4, 'M004', '二甲双胍', 'EJSG', 'erjiashuanggua', 'Metformin'),
 (5, 'M005', '卡托普利', 'KTPL', 'katuopuli', 'Captopril'),
 (6, 'M006', '美托洛尔', 'MTLE', 'meituoluoer', 'Metoprolol'),
 (7, 'M007', '硝苯地平', 'XBDP', 'xiaobendiping', 'Nifedipine'),
 (8, 'M008', '辛伐他汀', 'XFTT', 'xinfatating', 'Simvastatin');

-- 省、市、区县：市以 provinceCode 指向省，区县以 citycode 指向市
CREATE TABLE eksp_province (name TEXT, code TEXT);
INSERT INTO eksp_province VALUES
 ('北京市', '110000'),
 ('浙江省', '330000'),
 ('广东省', '440000');

CREATE TABLE eksp_city (provinceCode TEXT, name TEXT, code TEXT);
INSERT INTO eksp_city VALUES
 ('110000', '北京市', '110100'),
 ('330000', '杭州市', '330100'),
 ('440000', '广州市', '440100'),
 ('440000', '深圳市', '440300');

CREATE TABLE eksp_town (citycode TEXT, name TEXT, code TEXT);
INSERT INTO eksp_town VALUES
 ('110100', '东城区', '110101'),
 ('330100', '西湖区', '330106'),
 ('440100', '越秀区', '440104'),
 ('440100', '天河区', '440106'),
 ('440300', '南山区', '440305');

-- 药物警示：type 为三个分类（1、2、3），首字母大写，拼音小写全拼
CREATE TABLE eksp_drugswarn (id TEXT, name TEXT, firstletter TEXT, pinyin TEXT, taboo TEXT, type TEXT);
INSERT INTO eksp_drugswarn VALUES
 ('1', '阿司匹林', 'ASPL', 'asipilin', '活动性消化道溃疡、有出血倾向者禁用；服药期间不宜饮酒。', '1'),
 ('2', '布洛芬', 'BLF', 'buluofen', '活动性消化道溃疡者禁用；不宜与其他解热镇痛药同服。', '1'),
 ('3', '甲硝唑', 'JXZ', 'jiaxiaozuo', '服药期间及停药后三天内禁止饮酒。', '1'),
 ('4', '头孢克肟', 'TBKW', 'toubaokewo', '服药期间及停药后一周内禁止饮酒。', '1'),
 ('5', '对乙酰氨基酚', 'DYXAJF', 'duiyixiananjifen', '不宜与其他含对乙酰氨基酚的药物同服。', '2'),
 ('6', '四环素', 'SHS', 'sihuansu', '8岁以下儿童禁用。', '2'),
 ('7', '华法林', 'HFL', 'huafalin', '孕妇禁用；避免与阿司匹林同服。', '3'),
 ('8', '辛伐他汀', 'XFTT', 'xinfatating', '孕妇及哺乳期妇女禁用；服药期间不宜饮用西柚汁。', '3');
