#!/usr/bin/env python3
"""Android resource step of the Maven build (there is no Android Gradle plugin here).

1. Unpacks each AAR that Maven copied to target/aars: its classes go to target/classes
   (target/test-classes for androidx.test), its res/ to target/aar-res, rewritten for Debian's aapt1.
2. Runs aapt over src/main/res and the libraries' res, giving target/resources.ap_ and the app's R.
3. aapt1 always gives attr the type id 0x01, while the checked-in androidx/cardview/R.java and
   androidx/recyclerview/R.java (and the libraries' classes) use 0x04: types 0x01 and 0x04 are swapped
   in the resource table, in every compiled XML file and in the generated R.
4. Writes an R class for every library package (from its R.txt, with the final ids) and for
   com.zenrevia.rgtslibrary, and the file through which Robolectric finds the resources.
"""
import io, os, re, shutil, struct, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
AARS = os.path.join(TARGET, 'aars')
LIBRES = os.path.join(TARGET, 'aar-res')
GEN = os.path.join(TARGET, 'generated-sources', 'aapt')
APK = os.path.join(TARGET, 'resources.ap_')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.garvirix.prosignals'
# Library packages whose R is not generated: it is checked in under src/main/java.
KEPT_R = {'androidx.cardview', 'androidx.recyclerview'}
EXTRA_R = ['com.zenrevia.rgtslibrary']
LSTAR = re.compile(r'\s*android:lStar="[^"]*"')


def qualifier_dropped(folder):
    """Folders aapt1 (API 29) cannot take, and translations the app does not need."""
    quals = folder.split('-')[1:]
    for q in quals:
        m = re.fullmatch(r'v(\d+)', q)
        if m and int(m.group(1)) >= 30:
            return True
    return bool(quals) and (re.fullmatch(r'[a-z]{2,3}', quals[0]) is not None and quals[0] not in ('land', 'port', 'night', 'ldrtl', 'ldltr', 'small', 'large', 'xlarge', 'normal', 'long')
                            or quals[0].startswith('b+'))


def unpack_aars():
    stamp = os.path.join(TARGET, 'aars.stamp')
    names = sorted(f for f in os.listdir(AARS) if f.endswith('.aar'))
    if os.path.exists(stamp) and open(stamp).read() == '\n'.join(names):
        return
    shutil.rmtree(LIBRES, ignore_errors=True)
    macros = {}
    for name in names:
        out = os.path.join(TARGET, 'test-classes' if name.startswith('androidx.test') else 'classes')
        with zipfile.ZipFile(os.path.join(AARS, name)) as aar:
            for entry in aar.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                        for member in jar.namelist():
                            if member.endswith('/') or member.startswith('META-INF/') and member.endswith(('.SF', '.RSA', '.DSA', 'MANIFEST.MF')) or member.endswith('module-info.class'):
                                continue
                            path = os.path.join(out, member)
                            os.makedirs(os.path.dirname(path), exist_ok=True)
                            with open(path, 'wb') as f:
                                f.write(jar.read(member))
            lib = os.path.join(LIBRES, name[:-4])
            os.makedirs(lib)
            manifest = aar.read('AndroidManifest.xml').decode()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            with open(os.path.join(lib, 'package'), 'w') as f:
                f.write(package)
            if 'R.txt' in aar.namelist():
                with open(os.path.join(lib, 'R.txt'), 'wb') as f:
                    f.write(aar.read('R.txt'))
            for entry in aar.namelist():
                parts = entry.split('/')
                if len(parts) != 3 or parts[0] != 'res' or not parts[2] or qualifier_dropped(parts[1]):
                    continue
                data = aar.read(entry)
                if entry.endswith('.xml'):
                    text = data.decode('utf-8')
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                        macros[m.group(1)] = m.group(2).strip()
                    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
                    data = text
                path = os.path.join(lib, 'res', parts[1], parts[2])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'w' if isinstance(data, str) else 'wb') as f:
                    f.write(data)
    for lib in os.listdir(LIBRES):
        for root, _, files in os.walk(os.path.join(LIBRES, lib, 'res')):
            for file in files:
                if file.endswith('.xml'):
                    path = os.path.join(root, file)
                    text = open(path, encoding='utf-8').read()
                    fixed = rewrite_xml(text, os.path.basename(root).startswith('values'), macros)
                    if fixed != text:
                        with open(path, 'w', encoding='utf-8') as f:
                            f.write(fixed)
    with open(stamp, 'w') as f:
        f.write('\n'.join(names))


def rewrite_xml(text, values, macros):
    """Rewrites what aapt2 takes and aapt1 does not."""
    for _ in range(5):
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    text = LSTAR.sub('', text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    if not values:
        return re.sub(r'"@id/', '"@+id/', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        seen = set()
        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            if name.startswith('android:'):
                return '<attr name="%s"/>' % name
            return a.group(0)
        return re.sub(r'<attr\b[^>]*/>', attr, m.group(0))
    return re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, text, flags=re.S)


def run_aapt():
    libs = sorted(os.listdir(LIBRES))
    gen = os.path.join(TARGET, 'aapt-r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', MANIFEST, '-I', FRAMEWORK, '-J', gen, '-F', APK, '--output-text-symbols', gen,
           '-S', os.path.join(BASE, 'src', 'main', 'res')]
    for lib in libs:
        if os.path.isdir(os.path.join(LIBRES, lib, 'res')):
            cmd += ['-S', os.path.join(LIBRES, lib, 'res')]
    if subprocess.run(cmd).returncode != 0:
        sys.exit('resources: aapt failed')
    return gen


# --- swapping the type ids 0x01 (attr in aapt1) and 0x04 -------------------------------------------

def swap_id(value):
    if value >> 24 == 0x7f and (value >> 16) & 0xff in (1, 4):
        return (value & 0xff00ffff) | ((5 - ((value >> 16) & 0xff)) << 16)
    return value


def swap_res_value(buf, off):
    """Res_value: size(2) res0(1) dataType(1) data(4)."""
    data_type = buf[off + 3]
    if data_type in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into('<I', buf, off + 4, swap_id(struct.unpack_from('<I', buf, off + 4)[0]))


def swap_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def patch_arsc(data):
    buf = bytearray(data)
    _, header_size, _ = struct.unpack_from('<HHI', buf, 0)
    off = header_size
    while off < len(buf):
        ctype, chead, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200:
            patch_package(buf, off, chead, csize)
        off += csize
    return bytes(buf)


def patch_package(buf, start, head, size):
    type_strings = struct.unpack_from('<I', buf, start + 8 + 4 + 256)[0]
    pool = start + type_strings
    _, pool_head, _, count = struct.unpack_from('<HHII', buf, pool)
    offsets = pool + pool_head
    first, fourth = struct.unpack_from('<I', buf, offsets)[0], struct.unpack_from('<I', buf, offsets + 12)[0]
    struct.pack_into('<I', buf, offsets, fourth)
    struct.pack_into('<I', buf, offsets + 12, first)
    off = start + head
    while off < start + size:
        ctype, chead, csize = struct.unpack_from('<HHI', buf, off)
        if ctype in (0x0201, 0x0202):
            buf[off + 8] = {1: 4, 4: 1}.get(buf[off + 8], buf[off + 8])
        if ctype == 0x0201:
            entry_count, entries_start = struct.unpack_from('<II', buf, off + 12)
            for i in range(entry_count):
                eoff = struct.unpack_from('<I', buf, off + chead + 4 * i)[0]
                if eoff == 0xffffffff:
                    continue
                e = off + entries_start + eoff
                esize, eflags = struct.unpack_from('<HH', buf, e)
                if eflags & 0x0001:
                    swap_u32(buf, e + 8)
                    count = struct.unpack_from('<I', buf, e + 12)[0]
                    m = e + esize
                    for _ in range(count):
                        swap_u32(buf, m)
                        swap_res_value(buf, m + 4)
                        m += 12
                else:
                    swap_res_value(buf, e + esize)
        off += csize


def patch_xml(data):
    buf = bytearray(data)
    if struct.unpack_from('<H', buf, 0)[0] != 0x0003:
        return data
    off = struct.unpack_from('<H', buf, 2)[0]
    while off < len(buf):
        ctype, chead, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0180:
            for p in range(off + chead, off + csize, 4):
                swap_u32(buf, p)
        elif ctype == 0x0102:
            ext = off + chead
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                swap_res_value(buf, ext + attr_start + i * attr_size + 12)
        elif ctype == 0x0104:
            swap_res_value(buf, off + chead + 4)
        off += csize
    return bytes(buf)


def patch_apk():
    tmp = APK + '.tmp'
    with zipfile.ZipFile(APK) as src, zipfile.ZipFile(tmp, 'w') as dst:
        for info in src.infolist():
            data = src.read(info)
            if info.filename == 'resources.arsc':
                data = patch_arsc(data)
            elif info.filename.endswith('.xml'):
                data = patch_xml(data)
            dst.writestr(info, data)
    os.replace(tmp, APK)


def swap_text(text):
    return re.sub(r'0x7f0([14])([0-9a-f]{4})', lambda m: '0x7f0%d%s' % (5 - int(m.group(1)), m.group(2)), text)


# --- R classes ------------------------------------------------------------------------------------

def read_symbols(path):
    """R.txt -> {(type, name): value} and {styleable: [(attr field, id in the array)]}."""
    values, styleables, current = {}, {}, None
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        kind, rtype, name, value = parts
        if kind == 'int[]':
            current = name
            styleables[name] = ([int(v, 0) for v in re.findall(r'0x[0-9a-fA-F]+|\d+', value)], [])
        elif rtype == 'styleable':
            ids, fields = styleables[current]
            fields.append((name[len(current) + 1:], ids[int(value)] if int(value) < len(ids) else 0))
        else:
            values[(rtype, name)] = int(value, 16)
    return values, {name: fields for name, (_, fields) in styleables.items()}


def write_r(package, entries, styleables):
    lines = ['package %s;' % package, '', 'public final class R {']
    types = sorted({t for t, _ in entries} | ({'styleable'} if styleables else set()))
    for rtype in types:
        lines.append('  public static final class %s {' % rtype)
        if rtype == 'styleable':
            for name, attrs in sorted(styleables.items()):
                lines.append('    public static final int[] %s = { %s };' % (name, ', '.join('0x%08x' % v for _, v in attrs)))
                for i, (attr, _) in enumerate(attrs):
                    lines.append('    public static final int %s_%s = %d;' % (name, attr, i))
        else:
            for (t, name), value in sorted(entries.items()):
                if t == rtype:
                    lines.append('    public static final int %s = 0x%08x;' % (name, value))
        lines.append('  }')
    lines.append('}')
    path = os.path.join(GEN, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('\n'.join(lines) + '\n')


def library_r(final_values, package, symbols):
    values, arrays = read_symbols(symbols)
    entries = {k: final_values[k] for k in values if k in final_values}
    styleables = {}
    for name, fields in arrays.items():
        attrs = [(field, old if field.startswith('android_') else final_values.get(('attr', field)))
                 for field, old in fields]
        styleables[name] = sorted((a for a in attrs if a[1]), key=lambda a: a[1])
    write_r(package, entries, styleables)


def check_kept(final_values):
    """The checked-in library R classes must name the ids the table gives."""
    for package in KEPT_R:
        src = open(os.path.join(BASE, 'src', 'main', 'java', *package.split('.'), 'R.java')).read()
        for rtype, body in re.findall(r"static final class (\w+) \{(.*?)\n        private", src, re.S):
            if rtype == 'styleable':
                continue
            for name, value in re.findall(r'int (\w+) = (\d+);', body):
                if final_values.get((rtype, name)) != int(value):
                    sys.exit('resources: %s.R.%s.%s is %s in src but 0x%08x in the table'
                             % (package, rtype, name, value, final_values.get((rtype, name), 0)))


def main():
    unpack_aars()
    gen = run_aapt()
    patch_apk()
    shutil.rmtree(GEN, ignore_errors=True)
    app_r = os.path.join(GEN, *APP_PACKAGE.split('.'), 'R.java')
    os.makedirs(os.path.dirname(app_r))
    with open(os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java')) as f:
        text = swap_text(f.read())
    with open(app_r, 'w') as f:
        f.write(text)
    symbols = os.path.join(gen, 'R.txt')
    with open(symbols) as f:
        text = swap_text(f.read())
    with open(symbols, 'w') as f:
        f.write(text)
    final_values = read_symbols(symbols)[0]
    check_kept(final_values)
    packages = set()
    for lib in sorted(os.listdir(LIBRES)):
        package = open(os.path.join(LIBRES, lib, 'package')).read()
        rtxt = os.path.join(LIBRES, lib, 'R.txt')
        if package in KEPT_R or package in packages or not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        packages.add(package)
        library_r(final_values, package, rtxt)
    for package in EXTRA_R:
        library_r(final_values, package, symbols)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_resource_apk=%s\nandroid_custom_package=%s\nandroid_merged_manifest=%s\n'
                % (APK, APP_PACKAGE, MANIFEST))


if __name__ == '__main__':
    main()
